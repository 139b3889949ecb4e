/*
 * Empty abstract class with no members; nothing to override or call.
 */
package com.jalnolin;

public abstract class AbstractHolder {
}
