/*
 * Wraps a LiveData so a task can read the value it currently holds.
 */
package app.tasks;

import androidx.lifecycle.LiveData;

public final class ObservableSource {
    public final LiveData liveData;

    public ObservableSource(LiveData liveData) {
        this.liveData = liveData;
    }
}
