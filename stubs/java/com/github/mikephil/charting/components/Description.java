/* Part of the chart library stand-in: see components/AxisBase. No description is drawn. */
package com.github.mikephil.charting.components;

/**
 * This has no members, unlike MPAndroidChart's, which holds text, font and position.
 */
public class Description {
}
