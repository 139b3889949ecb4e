/*
 * Presents a count and an index lookup as a read-only style List: subclasses supply getItemCount
 * and getItem, and size is fixed to report getItemCount.
 */
package com.jalnolin;

import java.util.AbstractList;
import java.util.List;

public abstract class AbstractIndexedList extends AbstractList implements List {

    public abstract int getItemCount();

    public abstract Object getItem(int index);

    public AbstractIndexedList() {

    }

    @Override
    public final int size() {
        return getItemCount();
    }

    @Override
    public final Object remove(int index) {
        return getItem(index);
    }
}
