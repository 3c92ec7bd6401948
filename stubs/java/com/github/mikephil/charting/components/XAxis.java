/* Part of the chart library stand-in: see components/AxisBase. */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        /**
         * MPAndroidChart also offers TOP, BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
         */
        BOTTOM
    }

    /** Only BOTTOM is offered: the labels go under the chart. */
    public void setPosition(XAxisPosition position) {
    }

    /** The first and last labels are always drawn inside the chart. */
    public void setAvoidFirstLastClipping(boolean enabled) {
    }

    /** Labels stand at the steps of the label count, so no granularity applies. */
    public void setGranularityEnabled(boolean enabled) {
    }

    /** Space before the minimum only applies to a range taken from the data. */
    public void setSpaceMin(float space) {
    }
}
