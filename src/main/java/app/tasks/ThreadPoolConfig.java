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
        // Uses all but two processors, with a floor of four; for example eight processors give six
        // threads and four give four.
        this.coreThreads = Math.max(4, Runtime.getRuntime().availableProcessors() - 2);
        // The maximum is fixed at four, so it can be smaller than the core count on machines with
        // more than six processors.
        this.maxThreads = 4;
        this.threadPriority = -3;
        this.idleTimeoutSeconds = -1;
    }
}
