/* Part of the chart library stand-in: see components/AxisBase. No legend is drawn. */
package com.github.mikephil.charting.components;

public class Legend {

    /**
     * Ignored. MPAndroidChart draws its legend unless it is disabled, but this stub never does.
     */
    public void setEnabled(boolean enabled) {
    }
}
