/*
 * Exposes a state value through a ValueRef holder.
 */
package core;

import support.ValueRef;

public final class StateSource {
    public final ValueRef holder;

    public StateSource(ValueRef holder) {
        this.holder = holder;
    }
}
