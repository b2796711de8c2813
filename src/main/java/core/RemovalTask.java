/*
 * Carries a UseCaseRegistry for a removal step to act on.
 */
package core;

import pipeline.UseCaseRegistry;

public final class RemovalTask {
    public final UseCaseRegistry registry;

    public RemovalTask(UseCaseRegistry registry) {
        this.registry = registry;
    }
}
