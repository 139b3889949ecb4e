/*
 * Abstract subclass of AbstractHolder that adds no members of its own.
 */
package com.jalnolin;

public abstract class BaseHelper extends AbstractHolder {
}
