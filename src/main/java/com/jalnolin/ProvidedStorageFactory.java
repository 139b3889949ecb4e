/*
 * Supplies the Storage from AppModule.storage() through one shared factory, and fails fast via
 * Preconditions.checkNotNull when that method returns null.
 */
package com.jalnolin;

public final class ProvidedStorageFactory implements Supplier {



    /**
     * The holder class delays creating INSTANCE until the first getInstance call.
     */
    public abstract static class SingletonHolder {
        public static final ProvidedStorageFactory INSTANCE = new ProvidedStorageFactory();

        public static ProvidedStorageFactory getInstance() {
            return INSTANCE;
        }
    }

    public static ProvidedStorageFactory getInstance() {
        return SingletonHolder.getInstance();
    }

    @Override
    public Storage get() {
        return provideStorage();
    }

    public static Storage provideStorage() {
        return (Storage) Preconditions.checkNotNull(AppModule.storage(), "Cannot return null from a non-@Nullable @Provides method");
    }
}
