/*
 * Empty abstract base class; it declares no members for subclasses.
 */
package com.jalnolin;

public abstract class ModelBase {
}
