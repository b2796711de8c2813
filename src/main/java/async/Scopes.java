/*
 * Static helper that cancels a scope by cancelling its job with a null cause.
 */
package async;

public final class Scopes {
    private Scopes() {
    }

    public static void cancel(Scope scope) {
        scope.job.cancel(null);
    }
}
