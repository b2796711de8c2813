/*
 * Ties a connection to its owning CameraUnit and carries a lock object and a mutable closed flag,
 * which starts false.
 */
package camera;

import core.CameraUnit;

public final class Connection {
    public final Object lock;
    public boolean closed;
    public final CameraUnit owner;

    public Connection(CameraUnit owner) {
        this.lock = new Object();
        this.owner = owner;
    }
}
