/*
 * Bundles a PresenceMonitor, a HandlerThread and an Executor for a camera; the executor may be of
 * any kind and the thread may be null.
 */
package impl;

import android.os.HandlerThread;

import java.util.concurrent.Executor;

import presence.PresenceMonitor;

public final class CameraContext {
    public final PresenceMonitor presence;
    public final HandlerThread handlerThread;
    public final Executor executor;

    public CameraContext(PresenceMonitor presence, HandlerThread handlerThread, Executor executor) {
        this.presence = presence;
        this.handlerThread = handlerThread;
        this.executor = executor;
    }
}
