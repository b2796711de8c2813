/*
 * Holds a cancelled flag that cancel sets; the cause passed in is not stored.
 */
package async;

import java.util.concurrent.CancellationException;

public final class Job {
    public boolean cancelled;

    public void cancel(CancellationException cause) {
        cancelled = true;
    }
}
