/*
 * Accepts events for delivery through a single dispatch method.
 */
package impl;

public interface Dispatcher {
    void dispatch(Event event);
}
