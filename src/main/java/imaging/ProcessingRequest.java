/*
 * Pairs a numeric request id with the RequestTracker that follows that request.
 */
package imaging;

public final class ProcessingRequest {
    public final int requestId;
    public final RequestTracker tracker;

    public ProcessingRequest(int requestId, RequestTracker tracker) {
        this.requestId = requestId;
        this.tracker = tracker;
    }
}
