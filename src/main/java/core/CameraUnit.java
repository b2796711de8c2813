/*
 * Holds a camera's hardware Handle in an AtomicReference, so it can be read, swapped or taken out
 * atomically, and owns one ObserverRegistry for its lifecycle observers.
 */
package core;

import hardware.Handle;

import java.util.concurrent.atomic.AtomicReference;

public final class CameraUnit {
    public final AtomicReference<Handle> handleRef;
    private final ObserverRegistry registry;

    public CameraUnit(Handle handle) {
        this.handleRef = new AtomicReference<>(handle);
        this.registry = new ObserverRegistry();
    }

    public ObserverRegistry getRegistry() {
        return registry;
    }
}
