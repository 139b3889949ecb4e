/*
 * ValueSource over one final int; release does nothing, so the value stays readable afterward.
 */
package com.jalnolin;

public final class ValueHolder implements ValueSource {
    public final int value;

    @Override
    public void release() {
    }

    @Override
    public int getValue() {
        return this.value;
    }

    public ValueHolder(int i) {
        this.value = i;
    }
}
