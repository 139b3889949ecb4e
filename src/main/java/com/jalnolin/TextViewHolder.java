/*
 * Wraps one TextView; the constructor throws NullPointerException for null.
 */
package com.jalnolin;

import android.widget.TextView;

import java.util.Objects;

public final class TextViewHolder {

    public TextView textView;

    public TextViewHolder(TextView view) {
        this.textView = Objects.requireNonNull(view);
    }
}
