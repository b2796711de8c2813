/*
 * Keeps lifecycle observers in a CopyOnWriteArraySet, so registering the same observer twice
 * stores it once, and iterators work on a snapshot that never throws
 * ConcurrentModificationException.
 */
package core;

import androidx.lifecycle.LifecycleObserver;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ObserverRegistry {
    public final Set<LifecycleObserver> observers;

    public ObserverRegistry() {
        this.observers = new CopyOnWriteArraySet<>();
    }

    public void register(LifecycleObserver observer) {
        observers.add(observer);
    }

    public void remove(LifecycleObserver observer) {
        observers.remove(observer);
    }
}
