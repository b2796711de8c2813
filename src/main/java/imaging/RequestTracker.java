/*
 * Tracks one capture request: its CaptureRequest, a future completed once the capture happens, an
 * aborted flag fixed at creation, and a complete flag that markComplete sets to true.
 */
package imaging;

import futures.CompletableTask;

public final class RequestTracker {
    public final boolean aborted;
    public final CaptureRequest request;
    public final CompletableTask captureFuture;
    public boolean complete;

    public RequestTracker(CaptureRequest request, CompletableTask captureFuture, boolean aborted) {
        this.aborted = aborted;
        this.request = request;
        this.captureFuture = captureFuture;
    }

    public void markComplete() {
        complete = true;
    }
}
