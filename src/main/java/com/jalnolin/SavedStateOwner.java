/*
 * Extends LifecycleOwner with one getter returning an androidx SavedStateRegistry.
 */
package com.jalnolin;

public interface SavedStateOwner extends LifecycleOwner {
    androidx.savedstate.SavedStateRegistry getSavedStateRegistry();
}
