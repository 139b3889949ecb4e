/*
 * Creates view models by matching the requested class against the registered initializers and
 * invoking each matching creator with the extras. It throws IllegalArgumentException when no match
 * yields a ViewModelBase.
 */
package com.jalnolin;

public final class ViewModelInitializerFactory implements androidx.lifecycle.o.b {
    public final ModelInitializer[] initializers;

    public ViewModelInitializerFactory(ModelInitializer... initializers) {
        Intrinsics.checkNotNullParameter(initializers, "initializers");
        this.initializers = initializers;
    }

    @Override
    public ViewModelBase b(Class modelClass, ModelExtras extras) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        Intrinsics.checkNotNullParameter(extras, "extras");
        ViewModelBase viewModel = null;
        // The last initializer registered for the class wins
        for (ModelInitializer initializer : initializers) {
            if (Intrinsics.areEqual((Object) initializer.getModelClass(), (Object) modelClass)) {
                Object created = initializer.getCreator().invoke(extras);
                // A result that is not a ViewModelBase becomes null. If the last match returns
                // such a result, an earlier valid result is discarded and the call throws.
                viewModel = (ViewModelBase) (created instanceof ViewModelBase ? created : null);
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
