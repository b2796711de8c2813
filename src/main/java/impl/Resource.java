/*
 * Anything that can be released through a single release call.
 */
package impl;

public interface Resource {
    void release();
}
