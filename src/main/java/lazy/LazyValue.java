package lazy;

import inject.Provider;

// Computes its value once, on the first getValue(), from the provider it is given.
public final class LazyValue {
    /**
     * A separate marker, so a provider that returns null still counts as computed.
     */
    private static final Object UNSET = new Object();

    private final Provider provider;
    private volatile Object value = UNSET;

    public LazyValue(Provider provider) {
        this.provider = provider;
    }

    public Object getValue() {
        if (value == UNSET) {
            synchronized (this) {
                // Checked again under the lock, so two callers racing here call the provider only
                // once.
                if (value == UNSET) {
                    value = provider.get();
                }
            }
        }
        return value;
    }

    public boolean isInitialized() {
        return value != UNSET;
    }
}
