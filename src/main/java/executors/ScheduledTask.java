/*
 * CompletableTask subclass that adds no members of its own.
 */
package executors;

import futures.CompletableTask;

public class ScheduledTask extends CompletableTask {
}
