/*
 * Groups a stopped flag that starts false, a StateTracker, a CameraIdSource and a connection held
 * in a LazyValue. Through the LazyValue, code can ask isInitialized without creating the
 * connection.
 */
package presence;

import java.util.concurrent.atomic.AtomicBoolean;

import lazy.LazyValue;

import monitor.CameraIdSource;
import monitor.StateTracker;

public final class PresenceMonitor {
    public final AtomicBoolean stopped;
    public final StateTracker tracker;
    public final CameraIdSource idSource;
    public final LazyValue connection;

    public PresenceMonitor(StateTracker tracker, CameraIdSource idSource, LazyValue connection) {
        this.stopped = new AtomicBoolean();
        this.tracker = tracker;
        this.idSource = idSource;
        this.connection = connection;
    }
}
