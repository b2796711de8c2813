/*
 * Throws IllegalStateException unless it is called on the thread that runs Android's main Looper.
 */
package threading;

import android.os.Looper;

import preconditions.Preconditions;

public final class Threads {
    private Threads() {
    }

    public static void checkMainThread() {
        Preconditions.checkState("Not in the main thread", Looper.getMainLooper().isCurrentThread());
    }
}
