/*
 * Wraps a ScheduledTask so it can be passed to code that completes it.
 */
package imaging;

import executors.ScheduledTask;

public final class TaskHolder {
    public final ScheduledTask task;

    public TaskHolder(ScheduledTask task) {
        this.task = task;
    }
}
