/*
 * Tracks a surface's termination through a CompletableTask and counts surfaces process-wide in two
 * static AtomicIntegers. The constructor increments totalCount, and printDebugCounts writes a
 * debug log line from counts the caller passes in.
 */
package core;

import futures.CompletableTask;

import java.util.concurrent.atomic.AtomicInteger;

import logging.Logger;

public class DeferrableSurface {
    public static final AtomicInteger totalCount = new AtomicInteger();
    public static final AtomicInteger usedCount = new AtomicInteger();

    public final CompletableTask terminationFuture;
    public final Object lock;
    /**
     * Final and set to false and 0 by the constructor, so neither value changes after
     * construction.
     */
    public final boolean closed;
    public final int useCount;

    public DeferrableSurface() {
        this.terminationFuture = new CompletableTask();
        this.lock = new Object();
        this.closed = false;
        this.useCount = 0;
        totalCount.incrementAndGet();
    }

    public void printDebugCounts(int total, int used, String message) {
        Logger.debug("DeferrableSurface", message + " [total_surfaces=" + total + ", used_surfaces=" + used + "](" + this + ")");
    }
}
