/*
 * Maps EntryKey keys to entries beside a lock object; keys compare by identity, so one id can
 * occupy several entries.
 */
package pipeline;

import impl.EntryKey;

import java.util.HashMap;

public final class UseCaseRegistry {
    public final Object lock;
    public final HashMap<EntryKey, Object> entries;

    public UseCaseRegistry() {
        this.lock = new Object();
        this.entries = new HashMap<>();
    }
}
