/*
 * Gathers ValueProviders and, on the first get, resolves each provider's value into a concurrent
 * set exactly once. After that, the providers are dropped and addSource adds values directly. get
 * returns a read-only view over the live set.
 */
package com.jalnolin;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LazyUnionSet implements ValueProvider {
    public volatile Set resolvedSet = null;
    /**
     * Discarded after resolution; only needed until the first get.
     */
    public volatile Set pendingSources = Collections.newSetFromMap(new ConcurrentHashMap());

    public LazyUnionSet(Collection collection) {
        this.pendingSources.addAll(collection);
    }

    public static LazyUnionSet of(Collection collection) {
        // The cast throws ClassCastException unless the argument is actually a Set.
        Set set = (Set) collection;
        return new LazyUnionSet(set);
    }

    public synchronized void addSource(ValueProvider source) {
        // Synchronized on this, like the resolving block, so a source cannot be added to the
        // pending set after it has already been drained.
        if (this.resolvedSet == null) {
            this.pendingSources.add(source);
        } else {
            this.resolvedSet.add(source.get());
        }
    }

    @Override
    public Set get() {
        if (this.resolvedSet == null) {
            synchronized (this) {
                // Second check under the lock, so two threads that both saw null resolve only
                // once; volatile makes the new set visible to both.
                if (this.resolvedSet == null) {
                    this.resolvedSet = Collections.newSetFromMap(new ConcurrentHashMap());
                    resolveSources();
                }
            }
        }
        return Collections.unmodifiableSet(this.resolvedSet);
    }

    public final synchronized void resolveSources() {
        for (ValueProvider provider : (Set<ValueProvider>) this.pendingSources) {
            this.resolvedSet.add(provider.get());
        }
        this.pendingSources = null;
    }
}
