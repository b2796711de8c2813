/*
 * Runs one of many small deferred actions, chosen by an integer task id, so one Runnable class can
 * be posted to any executor. The constructor stores the id and two untyped slots, target and
 * argument. run() casts these slots to the types the chosen case expects, so a mismatched pair
 * fails with ClassCastException. The cases cover scope cancellation, camera context teardown,
 * capture result routing, registry and session cleanup, observable value delivery, provider
 * wiring, thread setup and app shutdown. Capture cases 8 and 9 hand their work on by posting new
 * instances with ids 12 and 11 to the request's own executor.
 */
package app.tasks;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.util.Log;

import androidx.lifecycle.LifecycleObserver;

import apps.App;

import async.Job;
import async.Scope;
import async.Scopes;

import base.Item;

import callbacks.ResultListener;

import camera.Connection;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import components.LazySet;
import components.OptionalProvider;

import core.CameraUnit;
import core.DeferrableSurface;
import core.RemovalTask;
import core.Result;
import core.Session;
import core.SessionGroup;
import core.Sink;
import core.StateListener;
import core.StateSource;
import core.ValueObserver;

import executors.ScheduledTask;
import executors.ThreadSettings;

import futures.Completer;

import imaging.CallbackRunnable;
import imaging.CaptureRequest;
import imaging.ProcessingRequest;
import imaging.RequestManager;
import imaging.RequestTracker;
import imaging.TaskHolder;

import impl.CameraContext;
import impl.CaptureException;
import impl.Dispatcher;
import impl.Element;
import impl.EntryKey;
import impl.Event;
import impl.Image;
import impl.QueuedExecutor;
import impl.Resource;

import inject.Provider;

import java.util.ArrayList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;

import logging.Logger;

import media.MediaItem;

import monitor.CameraIdSource;
import monitor.StateTracker;

import output.OutputResults;

import pending.PendingResult;

import pipeline.PendingAction;
import pipeline.UseCaseRegistry;

import preconditions.Preconditions;

import presence.PresenceMonitor;

import results.ResultCallback;
import results.ResultDispatcher;

import save.SaveCallback;

import support.ValueRef;

import threading.Threads;

public final class DispatchRunnable implements Runnable {

    /**
     * Selects the case in run(); any value not matched by cases 0 to 28, negative ones included,
     * falls through to the default app shutdown case.
     */
    public final int taskId;
    /**
     * Receiver or first input for the chosen case; target and argument have no fixed type and are
     * cast per id.
     */
    public final Object target;
    public final Object argument;

    public DispatchRunnable(int taskId, Object target, Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                // Both refs must hold Scope values; the first scope is cancelled before the
                // second.
                ValueRef scopeRef = (ValueRef) target;
                ValueRef otherScopeRef = (ValueRef) argument;
                Scopes.cancel((Scope) scopeRef.value);
                Scopes.cancel((Scope) otherScopeRef.value);
                return;
            case 1:
                Item item = (Item) target;
                Sink itemSink = (Sink) argument;
                itemSink.accept(item);
                return;
            case 2:
                CameraContext cameraContext = (CameraContext) target;
                Completer completer = (Completer) argument;
                PresenceMonitor presence = cameraContext.presence;
                // getAndSet lets only the first call run the stop sequence; later calls skip to
                // the thread cleanup below and still complete the completer.
                if (!presence.stopped.getAndSet(true)) {
                    StateTracker stateTracker = presence.tracker;
                    // The tracker is marked inactive first, then its current value, count and
                    // pending entries are reset together under its lock.
                    stateTracker.active = false;
                    synchronized (stateTracker.lock) {
                        stateTracker.current = null;
                        stateTracker.count = 0;
                        stateTracker.pending.clear();
                    }
                    CameraIdSource idSource = presence.idSource;
                    Log.i("PipePresenceSrc", "Stopping camera ID flow collection.");
                    // compareAndSet lets only the caller that flips collecting from true to false
                    // cancel and drop the collection job; a null job is just cleared.
                    if (idSource.collecting.compareAndSet(true, false)) {
                        Job collectionJob = idSource.collectionJob;
                        if (collectionJob != null) {
                            collectionJob.cancel(null);
                        }
                        idSource.collectionJob = null;
                    }
                    // Only an already initialized connection is released; reaching this with a
                    // connection already marked closed throws IllegalStateException.
                    if (presence.connection.isInitialized()) {
                        Connection connection = (Connection) presence.connection.getValue();
                        synchronized (connection.lock) {
                            if (connection.closed) {
                                throw new IllegalStateException("Check failed.");
                            }
                            // The owner's handle is released before closed is set, and both happen
                            // under the connection lock.
                            connection.owner.handleRef.get().release();
                            connection.closed = true;
                        }
                    }
                }
                // Executor shutdown and thread quit happen only when a handler thread exists; an
                // executor that is not a QueuedExecutor is not shut down here.
                if (cameraContext.handlerThread != null) {
                    Executor executor = cameraContext.executor;
                    if (executor instanceof QueuedExecutor) {
                        QueuedExecutor queuedExecutor = (QueuedExecutor) executor;
                        synchronized (queuedExecutor.lock) {
                            // The isShutdown check, made under the lock, keeps shutdown from being
                            // requested twice.
                            if (!queuedExecutor.delegate.isShutdown()) {
                                queuedExecutor.delegate.shutdown();
                            }
                        }
                    }
                    cameraContext.handlerThread.quit();
                }
                // The completer is completed with null after cleanup, whether or not this call ran
                // the stop sequence.
                completer.set(null);
                return;
                case 3:
                    Resource resource = (Resource) target;
                    Resource secondResource = (Resource) argument;
                    // The first resource is required; the second may be null and is then skipped.
                    resource.release();
                    if (secondResource != null) {
                        secondResource.release();
                    }
                    return;
                case 4:
                    Element element = (Element) target;
                    Sink elementSink = (Sink) argument;
                    elementSink.accept(element);
                    return;
                case 5:
                    ((Dispatcher) target).dispatch((Event) argument);
                    return;
                case 6:
                    ProcessingRequest postviewRequest = (ProcessingRequest) target;
                    Bitmap bitmap = (Bitmap) argument;
                    Logger.debug("ProcessingRequest", "onPostviewBitmapAvailable: request ID = " + postviewRequest.requestId);
                    RequestTracker postviewTracker = postviewRequest.tracker;
                    Threads.checkMainThread();
                    // If the tracker is aborted, the postview bitmap is dropped; otherwise it is
                    // handed to the capture request's executor inside a CallbackRunnable built
                    // with 0.
                    if (!postviewTracker.aborted) {
                        CaptureRequest postviewCapture = postviewTracker.request;
                        postviewCapture.executor.execute(new CallbackRunnable(postviewCapture, bitmap, 0));
                        return;
                    }
                    return;
                case 7:
                    ProcessingRequest imageRequest = (ProcessingRequest) target;
                    AutoCloseable closeable = (Image) argument;
                    Logger.debug("ProcessingRequest", "onFinalResult(ImageProxy): request ID = " + imageRequest.requestId);
                    RequestTracker imageTracker = imageRequest.tracker;
                    Threads.checkMainThread();
                    // If the tracker is aborted, no CallbackRunnable receives the image, so it is
                    // closed here; a failure while closing is rethrown unchecked through
                    // sneakyThrow.
                    if (!imageTracker.aborted) {
                        // The capture future must already be done, or checkState fails before
                        // markComplete runs.
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", imageTracker.captureFuture.isDone());
                        imageTracker.markComplete();
                        CaptureRequest imageCapture = imageTracker.request;
                        imageCapture.executor.execute(new CallbackRunnable(imageCapture, closeable, 2));
                        return;
                    }
                    try {
                        closeable.close();
                    } catch (Exception closeError) {
                        throw sneakyThrow(closeError);
                    }
                    return;
                case 8:
                    ProcessingRequest resultsRequest = (ProcessingRequest) target;
                    OutputResults results = (OutputResults) argument;
                    Logger.debug("ProcessingRequest", "onFinalResult(OutputFileResults): request ID = " + resultsRequest.requestId);
                    RequestTracker resultsTracker = resultsRequest.tracker;
                    Threads.checkMainThread();
                    if (!resultsTracker.aborted) {
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", resultsTracker.captureFuture.isDone());
                        resultsTracker.markComplete();
                        CaptureRequest resultsCapture = resultsTracker.request;
                        // The results are not delivered on this thread; case 12 is posted to the
                        // request's executor to deliver them.
                        resultsCapture.executor.execute(new DispatchRunnable(12, resultsCapture, results));
                        return;
                    }
                    return;
                case 9:
                    ProcessingRequest failureRequest = (ProcessingRequest) target;
                    CaptureException processError = (CaptureException) argument;
                    Logger.errorWithCause("ProcessingRequest", "onProcessFailure: request ID = " + failureRequest.requestId, processError);
                    RequestTracker failureTracker = failureRequest.tracker;
                    Threads.checkMainThread();
                    if (!failureTracker.aborted) {
                        Preconditions.checkState("onImageCaptured() must be called before onFinalResult()", failureTracker.captureFuture.isDone());
                        failureTracker.markComplete();
                        Threads.checkMainThread();
                        CaptureRequest failureCapture = failureTracker.request;
                        // The error is forwarded as case 11 on the request's executor, after the
                        // tracker has been marked complete.
                        failureCapture.executor.execute(new DispatchRunnable(11, failureCapture, processError));
                        return;
                    }
                    return;
                case 10:
                    ((RequestManager) target).trackers.remove((RequestTracker) argument);
                    return;
                case 11:
                    CaptureRequest failedRequest = (CaptureRequest) target;
                    CaptureException captureError = (CaptureException) argument;
                    SaveCallback errorCallback = failedRequest.callback;
                    // A missing callback throws IllegalStateException, so the error is not
                    // silently dropped.
                    if (errorCallback == null) {
                        throw new IllegalStateException("One and only one callback is allowed.");
                    }
                    errorCallback.onError(captureError);
                    return;
                case 12:
                    CaptureRequest savedRequest = (CaptureRequest) target;
                    OutputResults savedResults = (OutputResults) argument;
                    SaveCallback saveCallback = savedRequest.callback;
                    // A null callback or null results throw NullPointerException before the
                    // absolute path of the callback's output file is delivered to its result
                    // callback.
                    Objects.requireNonNull(saveCallback);
                    Objects.requireNonNull(savedResults);
                    ResultDispatcher.deliverPath(saveCallback.outputFile.getAbsolutePath(), saveCallback.resultCallback);
                    return;
                case 13:
                    RemovalTask removalTask = (RemovalTask) target;
                    Set<EntryKey> removedKeys = (Set<EntryKey>) argument;
                    UseCaseRegistry useCaseRegistry = removalTask.registry;
                    Threads.checkMainThread();
                    // Keys match by id alone, so one removed key can drop several registered keys.
                    // For example, registered keys with ids a, a and b and removed key a leave
                    // only b. Matches are collected first and removed afterwards because removing
                    // from the map while iterating its keySet can throw
                    // ConcurrentModificationException.
                    synchronized (useCaseRegistry.lock) {
                        for (EntryKey removedKey : removedKeys) {
                            Iterable<EntryKey> registeredKeys = useCaseRegistry.entries.keySet();
                            ArrayList<EntryKey> matchingKeys = new ArrayList<>();
                            for (EntryKey registeredKey : registeredKeys) {
                                if (registeredKey.id.equals(removedKey.id)) {
                                    matchingKeys.add(registeredKey);
                                }
                            }
                            for (EntryKey matchingKey : matchingKeys) {
                                useCaseRegistry.entries.remove(matchingKey);
                            }
                        }
                    }
                    return;
                case 14:
                    ((Session) target).getOwner().getRegistry().remove((LifecycleObserver) argument);
                    return;
                case 15:
                    ((CameraUnit) target).getRegistry().register((StateListener) argument);
                    return;
                case 16:
                    SessionGroup group = (SessionGroup) target;
                    Session removedSession = (Session) argument;
                    // When the removed session was the last one, the close completer is completed
                    // with null and then it and the close future are cleared, all under the group
                    // lock.
                    synchronized (group.lock) {
                        group.sessions.remove(removedSession);
                        if (group.sessions.isEmpty()) {
                            group.closeCompleter.set(null);
                            group.closeCompleter = null;
                            group.closeFuture = null;
                        }
                    }
                    return;
                case 17:
                    StateSource stateSource = (StateSource) target;
                    ValueObserver stateObserver = (ValueObserver) argument;
                    // The holder's current value is passed on as is, null included.
                    stateObserver.onValue(stateSource.holder.value);
                    return;
                case 18:
                    DeferrableSurface surface = (DeferrableSurface) target;
                    String stackTrace = (String) argument;
                    try {
                        // get() blocks until the termination future finishes; on normal completion
                        // the total surface count is decremented and logged with the used count.
                        surface.terminationFuture.get();
                        surface.printDebugCounts(DeferrableSurface.totalCount.decrementAndGet(), DeferrableSurface.usedCount.get(), "Surface terminated");
                        return;
                    } catch (Exception terminationError) {
                        // A failed or interrupted wait logs the stack trace string passed in, then
                        // rethrows as IllegalArgumentException carrying the closed flag and use
                        // count read under the surface lock.
                        Logger.error("DeferrableSurface", "Unexpected surface termination for " + surface + "\nStack Trace:\n" + stackTrace);
                        synchronized (surface.lock) {
                            Boolean closed = surface.closed;
                            int useCount = surface.useCount;
                            String message = String.format("DeferrableSurface %s [closed: %b, use_count: %s] terminated with unexpected exception.",
                                    surface, closed, useCount);
                            throw new IllegalArgumentException(message, terminationError);
                        }
                    }
                case 19:
                    ObservableSource source = (ObservableSource) target;
                    ValueObserver valueObserver = (ValueObserver) argument;
                    // Nothing is delivered until the live data holds a Result; once it does, its
                    // inner value is passed on even if that value is null.
                    Result latest = (Result) source.liveData.getValue();
                    if (latest != null) {
                        valueObserver.onValue(latest.value);
                    }
                    return;
                case 20:
                    ObservableSource pendingSource = (ObservableSource) target;
                    Completer valueCompleter = (Completer) argument;
                    Result current = (Result) pendingSource.liveData.getValue();
                    // A source that has no value yet fails the completer instead of completing it
                    // with null.
                    if (current == null) {
                        valueCompleter.setException(new IllegalStateException("Observable has not yet been initialized with a value."));
                        return;
                    }
                    valueCompleter.set(current.value);
                    return;
                case 21:
                    Map.Entry entry = (Map.Entry) target;
                    Result entryResult = (Result) argument;
                    // The entry's key is the observer; the entry's value is not read, and the
                    // Result comes from argument.
                    ValueObserver entryObserver = (ValueObserver) entry.getKey();
                    entryObserver.onValue(entryResult.value);
                    return;
                case 22:
                    JobService jobService = (JobInfoSchedulerService) target;
                    // Passing false tells JobScheduler that the job does not need to be
                    // rescheduled.
                    jobService.jobFinished((JobParameters) argument, false);
                    return;
                case 23:
                    OptionalProvider optionalProvider = (OptionalProvider) target;
                    Provider delegateProvider = (Provider) argument;
                    // This is a reference comparison with EMPTY, so a delegate can be installed
                    // only once; a second call throws.
                    if (optionalProvider.delegate != OptionalProvider.EMPTY) {
                        throw new IllegalStateException("provide() can be called only once.");
                    } else {
                        Sink pendingHandler;
                        synchronized (optionalProvider) {
                            // The waiting handler is taken and cleared along with the swap, then
                            // handed the real delegate.
                            pendingHandler = optionalProvider.handler;
                            optionalProvider.handler = null;
                            optionalProvider.delegate = delegateProvider;
                        }
                        // The handler is called after leaving the synchronized block, so the
                        // provider's lock is not held while it runs.
                        pendingHandler.accept(delegateProvider);
                        return;
                    }
                case 24:
                    LazySet lazySet = (LazySet) target;
                    Provider addedProvider = (Provider) argument;
                    synchronized (lazySet) {
                        // Until values is built, providers are queued unresolved; after that, each
                        // new provider is resolved with get() at once and its value added, all
                        // under the set's lock.
                        if (lazySet.values == null) {
                            lazySet.providers.add(addedProvider);
                            return;
                        } else {
                            lazySet.values.add(addedProvider.get());
                            return;
                        }
                    }
                case 25:
                    ThreadSettings settings = (ThreadSettings) target;
                    Runnable runnable = (Runnable) argument;
                    // The priority and the optional StrictMode policy are set on the thread
                    // running this task before the wrapped runnable runs, and they stay in effect
                    // after it returns.
                    android.os.Process.setThreadPriority(settings.priority);
                    StrictMode.ThreadPolicy threadPolicy = settings.threadPolicy;
                    if (threadPolicy != null) {
                        StrictMode.setThreadPolicy(threadPolicy);
                    }
                    runnable.run();
                    return;
                case 26:
                    Callable callable = (Callable) target;
                    ScheduledTask task = ((TaskHolder) argument).task;
                    try {
                        // Any Exception from call(), checked or not, is recorded as the task's
                        // failure instead of propagating; an Error still propagates.
                        task.setResult(callable.call());
                    } catch (Exception e) {
                        task.setFailure(e);
                    }
                    return;
                case 27:
                    PendingResult pendingResult = (PendingResult) target;
                    ResultCallback mediaCallback = (ResultCallback) argument;
                    try {
                        // get() blocks on the pending result; interruption or an execution failure
                        // goes to deliverError instead of deliverMedia.
                        ResultDispatcher.deliverMedia((MediaItem) pendingResult.get(), mediaCallback);
                        return;
                    } catch (InterruptedException | ExecutionException e) {
                        ResultDispatcher.deliverError(e, mediaCallback);
                        return;
                    }
                case 28:
                    PendingAction action = (PendingAction) target;
                    CountDownLatch latch = (CountDownLatch) argument;
                    try {
                        // countDown sits in finally so a thread waiting on the latch is released
                        // even when the action throws.
                        action.run();
                    } finally {
                        latch.countDown();
                    }
                    return;
                    // An IllegalStateException from the lookup or the shutdown still reports
                    // onSuccess(null); any other exception, including one thrown by onSuccess
                    // itself, reaches onFailure.
                    default:
                    String appName = (String) target;
                    ResultListener listener = (ResultListener) argument;
                    try {
                        App.forName(appName).shutdown();
                        listener.onSuccess(null);
                    } catch (IllegalStateException unused) {
                        listener.onSuccess(null);
                    } catch (Exception e) {
                        listener.onFailure(e);
                    }
                    return;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the throwable passes through unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
