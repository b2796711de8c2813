/*
 * Pairs a value set with a list of providers; the list starts empty and collects providers whose
 * values cannot be added yet.
 */
package components;

import inject.Provider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class LazySet {
    // Null while the values are unresolved.
    public final Set<Object> values;
    public final List<Provider> providers;

    public LazySet(Set<Object> values) {
        this.values = values;
        this.providers = new ArrayList<>();
    }
}
