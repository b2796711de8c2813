/*
 * Derives fixed thread pool settings from a required ThreadConfig: equal core and maximum counts
 * of at least four, priority -3 and idle timeout -1.
 */
package app.tasks;

import camera.ThreadConfig;

import support.Checks;

public final class ThreadPoolConfig {
    public final ThreadConfig threadConfig;
    public final int coreThreads;
    public final int maxThreads;
    public final int threadPriority;
    public final int idleTimeoutSeconds;

    public ThreadPoolConfig(ThreadConfig threadConfig) {
        Checks.requireNotNull(threadConfig, "threadConfig");
        this.threadConfig = threadConfig;
        // Example: 8 processors give 8 - 2 = 6 threads; 4 processors give max(4, 2) = 4.
        this.coreThreads = Math.max(4, Runtime.getRuntime().availableProcessors() - 2);
        // The maximum matches the core count, so it is never smaller than it.
        this.maxThreads = this.coreThreads;
        this.threadPriority = -3;
        this.idleTimeoutSeconds = -1;
    }
}
