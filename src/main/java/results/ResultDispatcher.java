/*
 * Static helpers that pass a saved path or a media item to onSuccess, or an error to onFailure,
 * directly on the calling thread.
 */
package results;

import media.MediaItem;

public final class ResultDispatcher {
    private ResultDispatcher() {
    }

    public static void deliverPath(String path, ResultCallback callback) {
        callback.onSuccess(path);
    }

    public static void deliverMedia(MediaItem item, ResultCallback callback) {
        callback.onSuccess(item);
    }

    public static void deliverError(Exception error, ResultCallback callback) {
        callback.onFailure(error);
    }
}
