/*
 * Stand-in for the MPAndroidChart chart library (com.github.mikephil.charting), which no registry
 * we reach serves: only the members the app calls, written from its calls. See charts/LineChart.
 */
package com.github.mikephil.charting.components;

/**
 * What an axis draws: its range (set, or else taken from the data), label count, grid, line and
 * label colours and size. Text size is in dp.
 */
public abstract class AxisBase {
    boolean enabled = true;
    boolean drawAxisLine = true;
    boolean drawGridLines = true;
    boolean drawLabels = true;
    boolean forceLabels;
    boolean customMinimum;
    boolean customMaximum;
    float axisMinimum;
    float axisMaximum;
    int labelCount = 6;
    int textColor = 0xFF000000;
    int gridColor = 0xFF808080;
    float textSize = 10f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean drawLabels) {
        this.drawLabels = drawLabels;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    /** No limit lines are drawn here, so their order against the data does not matter. */
    public void setDrawLimitLinesBehindData(boolean behind) {
    }

    /** Grid lines are always drawn before the data. */
    public void setDrawGridLinesBehindData(boolean behind) {
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        axisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        axisMaximum = max;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public float getAxisMaximum() {
        return axisMaximum;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /** A forced count draws exactly count labels; otherwise count steps, so count + 1 labels. */
    public void setLabelCount(int count, boolean force) {
        // Any count is kept here, unlike MPAndroidChart, which holds it between 2 and 25.
        labelCount = count;
        forceLabels = force;
    }

    /** Takes the range from the data for each end that was not set. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMinimum) {
            axisMinimum = dataMin;
        }
        if (!customMaximum) {
            axisMaximum = dataMax > axisMinimum ? dataMax : axisMinimum + 1;
        }
    }

    /** The values the labels and grid lines stand at, from the minimum to the maximum. */
    public float[] getLabelValues() {
        // The steps are even. MPAndroidChart rounds an unforced step to a readable interval.
        int steps = Math.max(1, forceLabels ? labelCount - 1 : labelCount);
        float[] values = new float[steps + 1];
        for (int i = 0; i <= steps; i++) {
            values[i] = axisMinimum + (axisMaximum - axisMinimum) * i / steps;
        }
        return values;
    }
}
