/*
 * Interface with no members, usable only as a type tag.
 */
package com.jalnolin;

public interface EmptyMarker {
}
