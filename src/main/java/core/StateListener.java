/*
 * Marker interface that makes state listeners lifecycle observers without adding methods.
 */
package core;

import androidx.lifecycle.LifecycleObserver;

public interface StateListener extends LifecycleObserver {
}
