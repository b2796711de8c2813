/*
 * CompletableFuture with setter names: setResult and setFailure complete it, and each returns true
 * only for the call that moved it to done.
 */
package futures;

import java.util.concurrent.CompletableFuture;

public class CompletableTask extends CompletableFuture<Object> {
    public boolean setResult(Object result) {
        return complete(result);
    }

    public boolean setFailure(Throwable failure) {
        return completeExceptionally(failure);
    }
}
