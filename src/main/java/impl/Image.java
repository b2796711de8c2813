/*
 * Image type whose only method is close, inherited from AutoCloseable.
 */
package impl;

public interface Image extends AutoCloseable {
}
