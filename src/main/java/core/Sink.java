/*
 * Single-method consumer that accepts one value of any type.
 */
package core;

public interface Sink {
    void accept(Object value);
}
