/*
 * Throws NullPointerException naming the parameter when a required value is null.
 */
package support;

import java.util.Objects;

public final class Checks {
    private Checks() {
    }

    public static void requireNotNull(Object value, String name) {
        Objects.requireNonNull(value, name + " must not be null");
    }
}
