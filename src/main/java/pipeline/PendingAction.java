/*
 * Action that takes no arguments and returns no result.
 */
package pipeline;

public interface PendingAction {
    void run();
}
