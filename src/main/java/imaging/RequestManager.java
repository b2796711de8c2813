/*
 * Holds a mutable list of RequestTracker objects for current requests.
 */
package imaging;

import java.util.ArrayList;
import java.util.List;

public final class RequestManager {
    public final List<RequestTracker> trackers;

    public RequestManager() {
        this.trackers = new ArrayList<>();
    }
}
