/*
 * Groups sessions in a HashSet beside a lock object, with a close future and the Completer that
 * finishes it. Both are created as a pair in the constructor and are non-final, so code can set
 * them to null once the group has closed.
 */
package core;

import futures.CompletableTask;
import futures.Completer;

import java.util.HashSet;
import java.util.Set;

public final class SessionGroup {
    public final Object lock;
    public final Set<Session> sessions;
    public Completer closeCompleter;
    public CompletableTask closeFuture;

    public SessionGroup() {
        this.lock = new Object();
        this.sessions = new HashSet<>();
        this.closeFuture = new CompletableTask();
        this.closeCompleter = new Completer(closeFuture);
    }
}
