// Stand-in for MPAndroidChart's BarDataSet (com.github.PhilJay:MPAndroidChart, not served): the bars, their label and colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> yVals;
    private final String label;
    private int[] colors = new int[]{Color.rgb(26, 76, 156)};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.yVals = yVals;
        this.label = label;
    }

    /** Bar i is drawn in colors[i], wrapping round when there are fewer colours than bars. */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors;
        }
    }

    public List<BarEntry> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
