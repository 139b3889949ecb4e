/*
 * Small Kotlin-runtime-style helpers that copy an array as Object[], wrap one value in a list, or
 * null out one array slot, each checking its arguments through Intrinsics first.
 */
package com.jalnolin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public abstract class ArrayUtils {
    /**
     * Returns the same array only when keepIfSameType is set and its runtime class is exactly
     * Object[]; otherwise it copies into a new Object[] of the same length, so a String[] comes
     * back as an array that accepts any element.
     */
    public static final Object[] copyArray(Object[] array, boolean keepIfSameType) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        if (keepIfSameType && Intrinsics.areEqual(array.getClass(), Object[].class)) {
            return array;
        }
        Object[] copy = Arrays.copyOf(array, array.length, Object[].class);
        Intrinsics.checkNotNullExpressionValue(copy, "copyOf(...)");
        return copy;
    }
    public static List wrapSingleton(Object value) {
        // Collections.singletonList returns an immutable one-element list, so add or remove on the
        // result throws.
        List list = Collections.singletonList(value);
        Intrinsics.checkNotNullExpressionValue(list, "singletonList(...)");
        return list;
    }
    public static final Object[] clearElementAt(int index, Object[] array) {
        Intrinsics.checkNotNullParameter(array, "array");
        // An index at or past the end leaves the array unchanged; a negative index still throws
        // ArrayIndexOutOfBoundsException.
        if(index < array.length) {
            array[index] = null;
        }
        return array;
    }
}
