package impl;

// Has no equals of its own: the registry matches keys by id.
public final class EntryKey {
    /**
     * A removal matches keys by this id, and several keys may share one id.
     */
    public final String id;

    public EntryKey(String id) {
        this.id = id;
    }
}
