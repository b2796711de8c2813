/*
 * Describes one capture: the executor used to deliver its results, an optional SaveCallback for
 * saving to a file, and separate sinks for the postview and the final image.
 */
package imaging;

import core.Sink;

import java.util.concurrent.Executor;

import save.SaveCallback;

public final class CaptureRequest {
    public final Executor executor;
    // Null for a capture kept in memory.
    public final SaveCallback callback;
    public final Sink postviewSink;
    public final Sink imageSink;

    public CaptureRequest(Executor executor, SaveCallback callback, Sink postviewSink, Sink imageSink) {
        this.executor = executor;
        this.callback = callback;
        this.postviewSink = postviewSink;
        this.imageSink = imageSink;
    }
}
