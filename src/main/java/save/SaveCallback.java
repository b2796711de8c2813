/*
 * Pairs the file a capture is saved to with the ResultCallback for the outcome; onError reports
 * the failure through ResultDispatcher, so the callback's onFailure runs on the caller's thread.
 */
package save;

import impl.CaptureException;

import java.io.File;

import results.ResultCallback;
import results.ResultDispatcher;

public final class SaveCallback {
    public final File outputFile;
    public final ResultCallback resultCallback;

    public SaveCallback(File outputFile, ResultCallback resultCallback) {
        this.outputFile = outputFile;
        this.resultCallback = resultCallback;
    }

    public void onError(CaptureException error) {
        ResultDispatcher.deliverError(error, resultCallback);
    }
}
