/*
 * Hardware handle that can be released.
 */
package hardware;

public interface Handle {
    void release();
}
