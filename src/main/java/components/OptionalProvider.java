/*
 * Starts with the EMPTY delegate, whose get returns null, and a handler sink that is told when a
 * real delegate is supplied.
 */
package components;

import core.Sink;

import inject.Provider;

public final class OptionalProvider {
    public static final Provider EMPTY = () -> null;

    public Provider delegate;
    // Waits for the delegate.
    public Sink handler;

    public OptionalProvider(Sink handler) {
        this.delegate = EMPTY;
        this.handler = handler;
    }
}
