package app.tasks;

import androidx.lifecycle.B_2;

public final class ObservableSource {
    public final B_2 liveData;

    public ObservableSource(B_2 liveData) {
        this.liveData = liveData;
    }
}
