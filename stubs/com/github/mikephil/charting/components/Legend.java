// Stand-in for MPAndroidChart's Legend (com.github.PhilJay:MPAndroidChart, not served): whether the chart draws its legend.
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
