/*
 * Single-method interface whose get returns an Object on demand.
 */
package com.jalnolin;

public interface ValueSupplier {
    Object get();
}
