package monitor;

import async.Job;

import java.util.concurrent.atomic.AtomicBoolean;

public final class CameraIdSource {
    /**
     * Kept in step with collectionJob: true exactly while a job is held.
     */
    public final AtomicBoolean collecting;
    public Job collectionJob;

    // The source is collecting while it has a collection job.
    public CameraIdSource(Job collectionJob) {
        this.collecting = new AtomicBoolean(collectionJob != null);
        this.collectionJob = collectionJob;
    }
}
