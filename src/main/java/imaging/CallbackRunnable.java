/*
 * Runnable that forwards one value to a CaptureRequest sink chosen by an integer kind.
 */
package imaging;

public final class CallbackRunnable implements Runnable {

    public final CaptureRequest request;
    public final Object value;
    public final int kind;

    public CallbackRunnable(CaptureRequest request, Object value, int kind) {
        this.request = request;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // Kind 0 goes to the postview sink and kind 2 to the image sink; any other kind returns
        // without doing anything.
        switch (kind) {
            case 0:
                request.postviewSink.accept(value);
                return;
            case 2:
                request.imageSink.accept(value);
                return;
        }
    }
}
