/*
 * Stand-in for the MPAndroidChart line chart (com.github.mikephil.charting), which no registry we
 * reach serves: only the members the app calls, written from its calls. It really draws what it
 * is given: the grid, axis lines and labels of its X axis and both Y axes, then each line and its
 * points in the data set's colours, clipped to the plot area. Touch, drag, zoom and the drawing
 * animation are not offered.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends View {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    /**
     * The grid background is drawn by default here, while MPAndroidChart leaves it off until
     * setDrawGridBackground(true).
     */
    private boolean drawGridBackground = true;
    private float extraBottomOffset;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    /**
     * The description is ignored; MPAndroidChart draws the description's text inside the chart
     * when it is enabled, which it is by default.
     */
    public void setDescription(Description description) {
    }

    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void animateX(int durationMillis) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The axes span exactly the smallest and largest values of the data; MPAndroidChart widens
        // a Y range taken from the data by the axis's top and bottom space, ten percent each by
        // default.
        float[] xRange = range(true);
        float[] yRange = range(false);
        xAxis.calculate(xRange[0], xRange[1]);
        axisLeft.calculate(yRange[0], yRange[1]);
        axisRight.calculate(yRange[0], yRange[1]);

        float pad = 4 * density;
        float left = pad + labelWidth(axisLeft);
        float right = getWidth() - pad - labelWidth(axisRight);
        float top = pad + textHeight(axisLeft) / 2;
        float bottom = getHeight() - pad - extraBottomOffset * density
                - (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? textHeight(xAxis) + pad : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(left, top, right, bottom, paint);
        }

        paint.setStrokeWidth(density);
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            for (float value : xAxis.getLabelValues()) {
                float x = left + (right - left) * fraction(xAxis, value);
                if (xAxis.isDrawGridLinesEnabled()) {
                    line(canvas, xAxis.getGridColor(), x, top, x, bottom);
                }
                if (xAxis.isDrawLabelsEnabled()) {
                    text(canvas, xAxis, value, x, bottom + pad + textHeight(xAxis));
                }
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                line(canvas, xAxis.getTextColor(), left, bottom, right, bottom);
            }
        }
        float[] box = {left, top, right, bottom};
        drawYAxis(canvas, axisLeft, box, left, left - pad, Paint.Align.RIGHT);
        drawYAxis(canvas, axisRight, box, right, right + pad, Paint.Align.LEFT);

        if (data == null) {
            return;
        }
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                float[] point = point(set.getEntryForIndex(i), left, top, right, bottom);
                if (i == 0) {
                    path.moveTo(point[0], point[1]);
                } else {
                    path.lineTo(point[0], point[1]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            canvas.save();
            canvas.clipRect(left, top, right, bottom);
            canvas.drawPath(path, paint);
            canvas.restore();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                if (!inside(xAxis, entry.getX()) || !inside(axisLeft, entry.getY())) {
                    continue;
                }
                float[] point = point(entry, left, top, right, bottom);
                if (set.isDrawCirclesEnabled()) {
                    paint.setColor(set.getCircleColor(i));
                    canvas.drawCircle(point[0], point[1], 4 * density, paint);
                    if (set.isDrawCircleHoleEnabled()) {
                        paint.setColor(Color.WHITE);
                        canvas.drawCircle(point[0], point[1], 2 * density, paint);
                    }
                }
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getColor());
                    paint.setTextSize(9 * density);
                    canvas.drawText(label(entry.getY()), point[0], point[1] - 6 * density, paint);
                }
            }
        }
    }

    /** box: left, top, right, bottom of the plot; x: where the axis line goes. */
    private void drawYAxis(Canvas canvas, YAxis axis, float[] box, float x, float textX, Paint.Align align) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setTextAlign(align);
        for (float value : axis.getLabelValues()) {
            float y = box[3] - (box[3] - box[1]) * fraction(axis, value);
            if (axis.isDrawGridLinesEnabled()) {
                line(canvas, axis.getGridColor(), box[0], y, box[2], y);
            }
            if (axis.isDrawLabelsEnabled()) {
                text(canvas, axis, value, textX, y + textHeight(axis) / 3);
            }
        }
        if (axis.isDrawAxisLineEnabled()) {
            line(canvas, axis.getTextColor(), x, box[1], x, box[3]);
        }
    }

    /** Where a value lies between an axis's minimum (0) and maximum (1); inverted axes turn over. */
    private static float fraction(AxisBase axis, float value) {
        float fraction = (value - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum());
        return axis instanceof YAxis && ((YAxis) axis).isInverted() ? 1 - fraction : fraction;
    }

    private static boolean inside(AxisBase axis, float value) {
        return value >= axis.getAxisMinimum() && value <= axis.getAxisMaximum();
    }

    private float[] point(Entry entry, float left, float top, float right, float bottom) {
        return new float[]{left + (right - left) * fraction(xAxis, entry.getX()),
                bottom - (bottom - top) * fraction(axisLeft, entry.getY())};
    }

    /** The smallest and largest x (or y) of all points; 0 and 1 without any point. */
    private float[] range(boolean x) {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        if (data != null) {
            for (ILineDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry entry = set.getEntryForIndex(i);
                    float value = x ? entry.getX() : entry.getY();
                    min = Math.min(min, value);
                    max = Math.max(max, value);
                }
            }
        }
        return min > max ? new float[]{0, 1} : new float[]{min, max};
    }

    private void line(Canvas canvas, int color, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(density);
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void text(Canvas canvas, AxisBase axis, float value, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(axis.getTextColor());
        paint.setTextSize(axis.getTextSize() * density);
        canvas.drawText(label(value), x, y, paint);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled()) {
            return 0;
        }
        paint.setTextSize(axis.getTextSize() * density);
        float width = 0;
        for (float value : axis.getLabelValues()) {
            width = Math.max(width, paint.measureText(label(value)));
        }
        return width + 4 * density;
    }

    private float textHeight(AxisBase axis) {
        paint.setTextSize(axis.getTextSize() * density);
        return paint.getFontSpacing();
    }

    private static String label(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }
}
