/*
 * Empty abstract class with no fields or methods; it cannot be instantiated directly.
 */
package com.jalnolin;

public abstract class SharedMarkerTwo {
}
