/*
 * CompletableTask subclass with no members of its own.
 */
package pending;

import futures.CompletableTask;

public class PendingResult extends CompletableTask {
}
