/*
 * Throws IllegalStateException with the given message when the checked condition is false.
 */
package preconditions;

public final class Preconditions {
    private Preconditions() {
    }

    public static void checkState(String message, boolean ok) {
        if (!ok) {
            throw new IllegalStateException(message);
        }
    }
}
