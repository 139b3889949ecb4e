// Stand-in for MPAndroidChart's OnChartValueSelectedListener (com.github.PhilJay:MPAndroidChart, not served).
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public interface OnChartValueSelectedListener {

    /** A tap on a bar: its entry, the index of its data set and where it sits. */
    void onValueSelected(Entry e, int dataSetIndex, Highlight h);

    /** A tap beside every bar. */
    void onNothingSelected();
}
