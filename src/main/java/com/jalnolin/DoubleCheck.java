/*
 * Memoising Provider wrapper: wrap puts a DoubleCheck around another provider, and get calls that
 * provider at most once and returns the same object afterwards. The UNINITIALIZED sentinel marks
 * the not-yet-created state, so even a null result counts as created.
 */
package com.jalnolin;

public final class DoubleCheck implements Provider {
    /**
     * A private sentinel object, so no value a provider returns can equal it.
     */
    public static final Object UNINITIALIZED = new Object();
    public volatile Object instance = UNINITIALIZED;
    /**
     * Cleared after the first creation so the wrapped provider can be released.
     */
    public volatile Provider provider;

    public DoubleCheck(Provider provider) {
        this.provider = provider;
    }

    public static Provider wrap(Provider provider) {
        Preconditions.checkNotNull(provider);
        // Wrapping an existing DoubleCheck returns it as is instead of adding a second layer.
        return provider instanceof DoubleCheck ? provider : new DoubleCheck(provider);
    }

    @Override
    public Object get() {
        Object result;
        Object current = this.instance;
        Object uninitialized = UNINITIALIZED;
        // Fast path without locking; the volatile read sees an instance published by another
        // thread.
        if (current != uninitialized) {
            return current;
        }
        // Double-checked locking: create the instance once, then drop the provider
        synchronized (this) {
            Object value = this.instance;
            if (value == uninitialized) {
                value = this.provider.get();
                // The monitor is reentrant, so provider.get() may call back into this get on the
                // same thread and set instance first; resolve then requires both results to be the
                // same object.
                this.instance = resolve(this.instance, value);
                this.provider = null;
            }
            result = value;
        }
        return result;
    }

    public static Object resolve(Object current, Object created) {
        Object uninitialized = UNINITIALIZED;
        if (current != uninitialized) {
            if (current != created) {
                // Reached only when a reentrant call already stored an object different from the
                // one just created.
                throw new IllegalStateException("Scoped provider was invoked recursively returning different results: " + current + " & " + created + ". This is likely due to a circular dependency.");
            }
            return created;
        }
        return created;
    }
}
