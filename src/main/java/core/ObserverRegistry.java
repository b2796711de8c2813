package core;

import androidx.lifecycle.C_2;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ObserverRegistry {
    public final Set<C_2> observers;

    public ObserverRegistry() {
        this.observers = new CopyOnWriteArraySet<>();
    }

    public void register(C_2 observer) {
        observers.add(observer);
    }

    public void remove(C_2 observer) {
        observers.remove(observer);
    }
}
