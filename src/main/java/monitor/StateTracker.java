/*
 * Camera state with a lock object: it starts active, with no current state, a zero count and an
 * empty pending list.
 */
package monitor;

import java.util.ArrayList;
import java.util.List;

public final class StateTracker {
    public boolean active;
    public final Object lock;
    public Object current;
    public int count;
    public final List<Object> pending;

    public StateTracker() {
        this.active = true;
        this.lock = new Object();
        this.pending = new ArrayList<>();
    }
}
