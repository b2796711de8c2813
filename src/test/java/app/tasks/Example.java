/*
 * Runs three jobs through DispatchRunnable, with codes 8, 2 and -1, and prints what each one
 * reports. The first job saves a capture, the second stops a camera context, and the third shuts
 * an app down by name. Each job is built in full and then run on the calling thread. After each
 * run, the test prints the outcome rather than asserting it.
 */
package app.tasks;

import android.os.HandlerThread;

import apps.App;

import callbacks.ResultListener;

import camera.Connection;

import core.CameraUnit;

import futures.CompletableTask;
import futures.Completer;

import imaging.CaptureRequest;
import imaging.ProcessingRequest;
import imaging.RequestTracker;

import impl.CameraContext;
import impl.QueuedExecutor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lazy.LazyValue;

import monitor.CameraIdSource;
import monitor.StateTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import output.OutputResults;

import presence.PresenceMonitor;

import registry.AppRegistry;

import results.ResultCallback;

import save.SaveCallback;

// The library's example, run by `mvn -q test -Dtest=Example`: a caller's part for three jobs.
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        // A saved capture: task 8 hands the results on to task 12 on the request's executor.
        ResultCallback saved = new ResultCallback() {
            public void onSuccess(Object path) {
                System.out.println("saved capture: " + path);
            }

            public void onFailure(Exception error) {
                System.out.println("saved capture failed: " + error);
            }
        };
        // Runnable::run as the executor makes any task handed to it run at once on the calling
        // thread, so the save callback's output appears before run() returns.
        CaptureRequest capture = new CaptureRequest(Runnable::run, new SaveCallback(new File("capture.jpg"), saved), null, null);
        CompletableTask captured = new CompletableTask();
        // The capture task is completed with a null result before dispatch, so the tracker holds
        // an already finished capture.
        captured.setResult(null);
        new DispatchRunnable(8, new ProcessingRequest(1, new RequestTracker(capture, captured, false)), new OutputResults()).run();

        // A camera context stopped, with an opened connection.
        CameraUnit unit = new CameraUnit(() -> System.out.println("camera stopped: handle released"));
        LazyValue connection = new LazyValue(() -> new Connection(unit));
        // Reading the value here builds the Connection before the stop job runs.
        connection.getValue();
        ExecutorService service = Executors.newSingleThreadExecutor();
        HandlerThread handlerThread = new HandlerThread("camera");
        // The handler thread is started before it goes into the CameraContext.
        handlerThread.start();
        PresenceMonitor presence = new PresenceMonitor(new StateTracker(), new CameraIdSource(null), connection);
        Completer completer = new Completer(new CompletableTask());
        new DispatchRunnable(2, new CameraContext(presence, handlerThread, new QueuedExecutor(service)), completer).run();
        // Both flags are read right after run() returns, so they show only what the stop job did
        // on this thread.
        System.out.println("camera stopped: executor shut down " + service.isShutdown() + ", completer done " + completer.future.isDone());

        // An app shut down by name.
        new App("example");
        new DispatchRunnable(-1, "example", new ResultListener() {
            public void onSuccess(Object result) {
                System.out.println("app shut down: success");
            }

            public void onFailure(Exception error) {
                System.out.println("app shut down failed: " + error);
            }
        }).run();
        // Checks whether the name "example" still has an entry in AppRegistry.instances after the
        // shutdown.
        System.out.println("app shut down: still registered " + AppRegistry.instances.containsKey("example"));
    }
}
