/*
 * Executor that hands each command to an ExecutorService while holding its public lock, so a
 * submission cannot interleave with other code that holds the same lock.
 */
package impl;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class QueuedExecutor implements Executor {
    public final Object lock;
    public final ExecutorService delegate;

    public QueuedExecutor(ExecutorService delegate) {
        this.lock = new Object();
        this.delegate = delegate;
    }

    @Override
    public void execute(Runnable command) {
        synchronized (lock) {
            delegate.execute(command);
        }
    }
}
