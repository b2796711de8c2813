/*
 * Drives DispatchRunnable through each task id it handles, using Robolectric so Looper, Bitmap,
 * HandlerThread and StrictMode work on the JVM. Each test builds a target and an argument for one
 * id, runs the task inline through the run helper and checks side effects on real objects.
 * Callbacks, observers and sinks all append to the shared got list, so a test checks the order and
 * content of deliveries by comparing that list. Tests run on Robolectric's main thread, which
 * matters for ids that check it.
 */
package app.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.HandlerThread;
import android.os.Process;
import android.os.StrictMode;

import androidx.lifecycle.MutableLiveData;

import apps.App;

import async.Job;
import async.Scope;

import base.Item;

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

import futures.CompletableTask;
import futures.Completer;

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

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lazy.LazyValue;

import media.MediaItem;

import monitor.CameraIdSource;
import monitor.StateTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import output.OutputResults;

import pending.PendingResult;

import pipeline.PendingAction;
import pipeline.UseCaseRegistry;

import presence.PresenceMonitor;

import registry.AppRegistry;

import results.ResultCallback;

import save.SaveCallback;

import support.ValueRef;

@RunWith(RobolectricTestRunner.class)
public class DispatchRunnableTest {
    /**
     * Collects every delivered value in arrival order; JUnit builds a fresh test instance per
     * test, so the list starts empty each time.
     */
    private final List<Object> got = new ArrayList<>();

    /**
     * Builds and runs one task on the calling thread, so any exception it throws reaches the test
     * directly.
     */
    private static void run(int taskId, Object target, Object argument) {
        new DispatchRunnable(taskId, target, argument).run();
    }

    /**
     * Records both outcomes in got: a success adds the result and a failure adds the exception
     * itself, so one list shows which path ran.
     */
    private ResultCallback callback() {
        return new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                got.add(result);
            }

            @Override
            public void onFailure(Exception error) {
                got.add(error);
            }
        };
    }

    private ValueObserver observer() {
        return got::add;
    }

    /**
     * Minimal context for the stop task: a fresh StateTracker and a CameraIdSource built with no
     * job, so collecting starts false.
     */
    private static CameraContext cameraContext(LazyValue connection, HandlerThread thread, Executor executor) {
        return new CameraContext(new PresenceMonitor(new StateTracker(), new CameraIdSource(null), connection), thread, executor);
    }

    /**
     * Started so that the stop has a live thread to end, which makes the later isAlive check
     * meaningful.
     */
    private static HandlerThread startedThread() {
        HandlerThread thread = new HandlerThread("camera");
        thread.start();
        return thread;
    }

    /**
     * Builds request id 7 whose sinks add prefixed strings to got; when captured is true the
     * capture future is completed with null beforehand, and aborted is fixed in the tracker.
     */
    private ProcessingRequest processing(SaveCallback saveCallback, Executor executor, boolean captured, boolean aborted) {
        CaptureRequest request = new CaptureRequest(executor, saveCallback, value -> got.add("postview " + value), value -> got.add("image " + value));
        CompletableTask captureFuture = new CompletableTask();
        if (captured) {
            captureFuture.setResult(null);
        }
        return new ProcessingRequest(7, new RequestTracker(request, captureFuture, aborted));
    }

    /**
     * Runs the task on a separate single thread and returns the cause inside the
     * ExecutionException; the executor is shut down even when the assertion fails.
     */
    private static Throwable offMainThread(Runnable runnable) {
        ExecutorService other = Executors.newSingleThreadExecutor();
        try {
            return assertThrows(ExecutionException.class, () -> other.submit(runnable).get()).getCause();
        } finally {
            other.shutdown();
        }
    }

    /**
     * Id 0 takes two ValueRef-wrapped scopes and must cancel the job of each.
     */
    @Test
    public void cancelsBothScopes() {
        Job first = new Job();
        Job second = new Job();
        run(0, new ValueRef(new Scope(first)), new ValueRef(new Scope(second)));
        assertTrue(first.cancelled && second.cancelled);
    }

    /**
     * Ids 1 and 4 pass the target to the sink argument, so got holds the item and then the
     * element, in call order.
     */
    @Test
    public void handsItemsAndElementsToTheirSinks() {
        Item item = new Item();
        Element element = new Element();
        run(1, item, (Sink) got::add);
        run(4, element, (Sink) got::add);
        assertEquals(List.of(item, element), got);
    }

    /**
     * Id 2 stops a camera context. The first stop must deactivate and reset the tracker, end the
     * handler thread, cancel and drop the id collection job, close the connection, shut down the
     * service behind the QueuedExecutor and complete the completer. Across both stops the handle
     * is released exactly once, and the second stop still completes its own completer.
     */
    @Test
    public void firstStopTearsDownAndARepeatedStopOnlyShutsDownAndCompletes() throws Exception {
        CameraUnit unit = new CameraUnit(() -> got.add("released"));
        LazyValue connection = new LazyValue(() -> new Connection(unit));
        // Forces the lazy connection to exist, so the stop has a connection to close.
        connection.getValue();
        StateTracker tracker = new StateTracker();
        // Nonempty state, so the later assertions show that the stop cleared it.
        tracker.current = "open";
        tracker.count = 2;
        tracker.pending.add("request");
        Job collection = new Job();
        CameraIdSource idSource = new CameraIdSource(collection);
        ExecutorService service = Executors.newSingleThreadExecutor();
        HandlerThread thread = startedThread();
        CameraContext context = new CameraContext(new PresenceMonitor(tracker, idSource, connection), thread, new QueuedExecutor(service));
        Completer first = new Completer(new CompletableTask());
        run(2, context, first);
        // Waits up to five seconds for the handler thread to end before isAlive is checked.
        thread.join(5000);
        assertFalse(tracker.active || thread.isAlive() || idSource.collecting.get());
        assertTrue(tracker.current == null && tracker.count == 0 && tracker.pending.isEmpty());
        assertTrue(collection.cancelled && idSource.collectionJob == null);
        assertTrue(((Connection) connection.getValue()).closed);
        assertTrue(service.isShutdown() && first.future.isDone());

        Completer second = new Completer(new CompletableTask());
        run(2, context, second);
        assertEquals(List.of("released"), got);
        assertTrue(second.future.isDone());
    }

    /**
     * A stop whose connection was never built must leave it unbuilt and leave an executor that is
     * not a QueuedExecutor running, and it still completes the completer.
     */
    @Test
    public void stopCreatesNoConnectionAndLeavesAPlainExecutorRunning() {
        LazyValue connection = new LazyValue(() -> new Connection(new CameraUnit(null)));
        ExecutorService plain = Executors.newSingleThreadExecutor();
        Completer completer = new Completer(new CompletableTask());
        run(2, cameraContext(connection, startedThread(), plain), completer);
        assertFalse(connection.isInitialized() || plain.isShutdown());
        assertTrue(completer.future.isDone());
        // Shuts down the executor that the stop left running.
        plain.shutdown();
    }

    /**
     * Stopping with a connection already marked closed must throw IllegalStateException, with no
     * handle released and the completer left pending.
     */
    @Test
    public void stoppingAClosedConnectionThrows() {
        LazyValue connection = new LazyValue(() -> new Connection(new CameraUnit(() -> got.add("released"))));
        ((Connection) connection.getValue()).closed = true;
        Completer completer = new Completer(new CompletableTask());
        assertThrows(IllegalStateException.class, () -> run(2, cameraContext(connection, null, Runnable::run), completer));
        assertTrue(got.isEmpty());
        assertFalse(completer.future.isDone());
    }

    /**
     * Id 3 releases the target and then the argument; a null argument is skipped, so the second
     * call adds only its first entry.
     */
    @Test
    public void releasesOneOrTwoResources() {
        run(3, (Resource) () -> got.add("first"), (Resource) () -> got.add("second"));
        run(3, (Resource) () -> got.add("only"), null);
        assertEquals(List.of("first", "second", "only"), got);
    }

    /**
     * Id 5 hands the argument event to the target dispatcher.
     */
    @Test
    public void dispatchesAnEvent() {
        Event event = new Event();
        run(5, (Dispatcher) got::add, event);
        assertEquals(List.of(event), got);
    }

    /**
     * Id 6 with a postview bitmap queues delivery on the request's executor instead of running it
     * inline. It queues nothing for an aborted tracker, and off the main thread it throws
     * IllegalStateException with nothing queued.
     */
    @Test
    public void deliversAPostviewBitmapOnTheRequestExecutorOnlyOnTheMainThreadAndUnlessAborted() {
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // Executor that only records commands, so the test decides when they run.
        List<Runnable> queued = new ArrayList<>();
        run(6, processing(null, queued::add, false, false), bitmap);
        // Nothing is delivered until the queued command runs.
        assertTrue(got.isEmpty());
        queued.remove(0).run();
        assertEquals(List.of("postview " + bitmap), got);

        run(6, processing(null, queued::add, false, true), bitmap);
        assertTrue(queued.isEmpty());
        Throwable error = offMainThread(() -> run(6, processing(null, queued::add, false, false), bitmap));
        assertTrue(error instanceof IllegalStateException);
        assertTrue(queued.isEmpty());
    }

    /**
     * Id 7 with a final image on a captured request delivers to the image sink, here inline
     * through Runnable::run, and marks the tracker complete. An aborted tracker closes the image
     * instead, and an uncaptured request throws and stays incomplete.
     */
    @Test
    public void deliversAFinalImageClosesItWhenAbortedAndNeedsTheCapture() {
        Image image = () -> got.add("closed");
        ProcessingRequest request = processing(null, Runnable::run, true, false);
        run(7, request, image);
        assertEquals(List.of("image " + image), got);
        assertTrue(request.tracker.complete);

        got.clear();
        run(7, processing(null, Runnable::run, true, true), image);
        assertEquals(List.of("closed"), got);
        ProcessingRequest notCaptured = processing(null, Runnable::run, false, false);
        assertThrows(IllegalStateException.class, () -> run(7, notCaptured, image));
        assertFalse(notCaptured.tracker.complete);
    }

    /**
     * Id 8 with OutputResults reports the absolute path of the SaveCallback's file as a success;
     * saved.jpg is resolved against the working directory.
     */
    @Test
    public void deliversTheSavedFilePath() {
        File output = new File("saved.jpg");
        run(8, processing(new SaveCallback(output, callback()), Runnable::run, true, false), new OutputResults());
        assertEquals(List.of(output.getAbsolutePath()), got);
    }

    /**
     * Id 9 passes a CaptureException to the save callback's onFailure; with no SaveCallback, as
     * for a capture kept in memory, it throws IllegalStateException.
     */
    @Test
    public void deliversAProcessingFailureAndNeedsASaveCallback() {
        CaptureException failure = new CaptureException("processing failed");
        run(9, processing(new SaveCallback(new File("x.jpg"), callback()), Runnable::run, true, false), failure);
        assertEquals(List.of(failure), got);
        assertThrows(IllegalStateException.class, () -> run(9, processing(null, Runnable::run, true, false), failure));
    }

    /**
     * Id 10 removes the given tracker from the manager's list.
     */
    @Test
    public void dropsAFinishedTracker() {
        RequestManager manager = new RequestManager();
        RequestTracker tracker = processing(null, Runnable::run, true, false).tracker;
        manager.trackers.add(tracker);
        run(10, manager, tracker);
        assertTrue(manager.trackers.isEmpty());
    }

    /**
     * Id 13 removes by id rather than by key identity: both distinct keys with id a go, though
     * neither is equal to the key passed in, and key b stays.
     */
    @Test
    public void removesEveryEntrySharingAnIdWithARemovedKey() {
        UseCaseRegistry registry = new UseCaseRegistry();
        EntryKey kept = new EntryKey("b");
        // EntryKey uses identity equality, so these two puts make two entries and the second does
        // not overwrite the first.
        registry.entries.put(new EntryKey("a"), "first");
        registry.entries.put(new EntryKey("a"), "second");
        registry.entries.put(kept, "kept");
        run(13, new RemovalTask(registry), Set.of(new EntryKey("a")));
        assertEquals(Set.of(kept), registry.entries.keySet());
    }

    /**
     * Id 15 registers the listener on the unit's registry; id 14 takes a session and removes the
     * listener from its owner's registry.
     */
    @Test
    public void registersAndRemovesAStateObserver() {
        CameraUnit unit = new CameraUnit(null);
        StateListener listener = new StateListener() {
        };
        run(15, unit, listener);
        assertEquals(Set.of(listener), unit.getRegistry().observers);
        run(14, new Session(unit), listener);
        assertTrue(unit.getRegistry().observers.isEmpty());
    }

    /**
     * Id 16 removes a session from the group; only when the set becomes empty does it complete the
     * close future and set both close fields to null.
     */
    @Test
    public void theLastSessionRemovedCompletesAndClearsTheClose() {
        SessionGroup group = new SessionGroup();
        Session first = new Session(null);
        Session last = new Session(null);
        group.sessions.addAll(List.of(first, last));
        // Kept in a local because the field itself is set to null once the group closes.
        CompletableTask closeFuture = group.closeFuture;
        run(16, group, first);
        assertEquals(Set.of(last), group.sessions);
        assertFalse(closeFuture.isDone());
        run(16, group, last);
        assertTrue(closeFuture.isDone());
        assertNull(group.closeCompleter);
        assertNull(group.closeFuture);
    }

    /**
     * Ids 17, 19 and 21 deliver to an observer: 17 reads the ValueRef, 19 unwraps the LiveData's
     * Result and skips a null value, and 21 takes the observer from the entry's key and unwraps
     * the argument Result. Id 20 completes a completer with the current value, or fails it with
     * IllegalStateException when the LiveData holds null.
     */
    @Test
    public void deliversObservableValues() {
        run(17, new StateSource(new ValueRef("state")), observer());
        run(19, new ObservableSource(new MutableLiveData<>(new Result("latest"))), observer());
        // A null LiveData value adds nothing to got.
        run(19, new ObservableSource(new MutableLiveData<>(null)), observer());
        // Only the entry's key is used; its value never appears in got.
        run(21, new AbstractMap.SimpleEntry<>(observer(), "unused"), new Result("entry"));
        assertEquals(List.of("state", "latest", "entry"), got);

        Completer current = new Completer(new CompletableTask());
        run(20, new ObservableSource(new MutableLiveData<>(new Result("current"))), current);
        assertEquals("current", current.future.getNow(null));
        Completer none = new Completer(new CompletableTask());
        run(20, new ObservableSource(new MutableLiveData<>(null)), none);
        assertTrue(none.future.isCompletedExceptionally());
        ExecutionException failure = assertThrows(ExecutionException.class, none.future::get);
        assertTrue(failure.getCause() instanceof IllegalStateException);
    }

    /**
     * Id 18 handles a surface's termination: on success totalCount drops by one; on failure it
     * throws IllegalArgumentException whose message carries the closed flag and use count, and the
     * count stays the same.
     */
    @Test
    public void reportsASurfaceTermination() {
        DeferrableSurface surface = new DeferrableSurface();
        // The counter is static and shared, so the test compares against this snapshot, taken
        // after this surface's own increment.
        int total = DeferrableSurface.totalCount.get();
        surface.terminationFuture.setResult(null);
        run(18, surface, "trace");
        assertEquals(total - 1, DeferrableSurface.totalCount.get());

        DeferrableSurface failed = new DeferrableSurface();
        failed.terminationFuture.setFailure(new RuntimeException("lost"));
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class, () -> run(18, failed, "trace"));
        assertTrue(error.getMessage().contains("[closed: false, use_count: 0]"));
        // Count trace: total after the first surface, total minus one after its termination, back
        // to total when the failed surface is built, and unchanged by the failing run.
        assertEquals(total, DeferrableSurface.totalCount.get());
    }

    /**
     * Id 22 finishes the scheduler service's job without asking for a reschedule, checked through
     * the Robolectric shadow.
     */
    @Test
    public void finishesTheSchedulerJobWithoutReschedule() {
        JobInfoSchedulerService service = Robolectric.buildService(JobInfoSchedulerService.class).create().get();
        run(22, service, null);
        assertTrue(shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    /**
     * Id 23 installs the delegate, passes it to the handler and clears the handler; a second call
     * on the same provider throws IllegalStateException.
     */
    @Test
    public void givesAnOptionalProviderItsDelegateOnce() {
        OptionalProvider optional = new OptionalProvider(got::add);
        Provider delegate = () -> "value";
        run(23, optional, delegate);
        assertSame(delegate, optional.delegate);
        assertNull(optional.handler);
        assertEquals(List.of(delegate), got);
        assertThrows(IllegalStateException.class, () -> run(23, optional, delegate));
    }

    /**
     * Id 24 queues the provider while the values are null; once a set exists, it adds the
     * provider's value and queues nothing.
     */
    @Test
    public void queuesAProviderUntilValuesAreResolvedThenAddsItsValue() {
        Provider provider = () -> "value";
        LazySet unresolved = new LazySet(null);
        run(24, unresolved, provider);
        assertEquals(List.of(provider), unresolved.providers);
        LazySet resolved = new LazySet(new HashSet<>());
        run(24, resolved, provider);
        assertEquals(Set.of("value"), resolved.values);
        assertTrue(resolved.providers.isEmpty());
    }

    /**
     * Id 25 applies the priority and, when it is not null, the StrictMode policy before running
     * the runnable. The second call passes no policy, so the first call's policy stays in force,
     * and policy.toString is expected twice.
     */
    @Test
    public void appliesThreadSettingsBeforeTheRunnable() {
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        Runnable probe = () -> {
            got.add(Process.getThreadPriority(Process.myTid()));
            got.add(StrictMode.getThreadPolicy().toString());
        };
        run(25, new ThreadSettings(Process.THREAD_PRIORITY_BACKGROUND, policy), probe);
        run(25, new ThreadSettings(Process.THREAD_PRIORITY_DEFAULT, null), probe);
        assertEquals(List.of(Process.THREAD_PRIORITY_BACKGROUND, policy.toString(), Process.THREAD_PRIORITY_DEFAULT, policy.toString()), got);
    }

    /**
     * Id 26 runs the callable and completes the holder's ScheduledTask with its return value, or
     * fails it with the exact exception the callable threw.
     */
    @Test
    public void runsACallableIntoAScheduledTask() {
        ScheduledTask done = new ScheduledTask();
        run(26, (Callable<Object>) () -> "result", new TaskHolder(done));
        assertEquals("result", done.getNow(null));
        Exception failure = new Exception("failed");
        ScheduledTask failed = new ScheduledTask();
        run(26, (Callable<Object>) () -> {
            throw failure;
        }, new TaskHolder(failed));
        assertTrue(failed.isCompletedExceptionally());
        assertSame(failure, assertThrows(ExecutionException.class, failed::get).getCause());
    }

    /**
     * Id 27 passes a completed PendingResult's value to onSuccess; a failed one reaches onFailure
     * as an ExecutionException wrapping the original failure.
     */
    @Test
    public void deliversAPendingMediaItemOrItsFailure() {
        MediaItem item = new MediaItem();
        PendingResult ready = new PendingResult();
        ready.setResult(item);
        run(27, ready, callback());
        RuntimeException failure = new RuntimeException("failed");
        PendingResult failed = new PendingResult();
        failed.setFailure(failure);
        run(27, failed, callback());
        assertSame(item, got.get(0));
        assertSame(failure, ((ExecutionException) got.get(1)).getCause());
    }

    /**
     * Id 28 runs the action and counts the latch down even when the action throws. Starting at
     * two, one normal run and one failing run leave zero, and the exception still reaches the
     * caller.
     */
    @Test
    public void releasesTheLatchEvenWhenTheActionThrows() {
        CountDownLatch latch = new CountDownLatch(2);
        run(28, (PendingAction) () -> got.add("ran"), latch);
        assertThrows(IllegalStateException.class, () -> run(28, (PendingAction) () -> {
            throw new IllegalStateException();
        }, latch));
        assertEquals(List.of("ran"), got);
        assertEquals(0, latch.getCount());
    }

    /**
     * Id 29 shuts down the named app and removes it from AppRegistry, and a name with no app is
     * still reported as success. Both runs call onSuccess with null, giving two null entries.
     */
    @Test
    public void shutsDownANamedAppAndTreatsAnUnknownNameAsSuccess() {
        // The constructor registers the app in AppRegistry, so no separate registration is needed.
        new App("camera-app");
        run(29, "camera-app", callback());
        assertFalse(AppRegistry.instances.containsKey("camera-app"));
        run(29, "unknown-app", callback());
        assertEquals(Collections.nCopies(2, null), got);
    }
}
