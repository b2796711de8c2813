/*
 * Callback that receives a value from an observed source.
 */
package core;

public interface ValueObserver {
    void onValue(Object value);
}
