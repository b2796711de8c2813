/*
 * Holds the right to complete one CompletableTask; set and setException forward to it and return
 * false if the task was already done.
 */
package futures;

public final class Completer {
    public final CompletableTask future;

    public Completer(CompletableTask future) {
        this.future = future;
    }

    public boolean set(Object value) {
        return future.setResult(value);
    }

    public boolean setException(Throwable error) {
        return future.setFailure(error);
    }
}
