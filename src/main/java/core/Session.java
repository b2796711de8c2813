/*
 * Records the CameraUnit that owns a session; the owner may be null.
 */
package core;

public final class Session {
    private final CameraUnit owner;

    public Session(CameraUnit owner) {
        this.owner = owner;
    }

    public CameraUnit getOwner() {
        return owner;
    }
}
