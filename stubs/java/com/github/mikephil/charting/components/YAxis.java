/* Part of the chart library stand-in: see components/AxisBase. */
package com.github.mikephil.charting.components;

/**
 * Unlike MPAndroidChart, there is no default space above or below the data.
 */
public class YAxis extends AxisBase {
    boolean inverted;

    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    public boolean isInverted() {
        return inverted;
    }

    /** The top label is always drawn. */
    public void setDrawTopYLabelEntry(boolean enabled) {
    }
}
