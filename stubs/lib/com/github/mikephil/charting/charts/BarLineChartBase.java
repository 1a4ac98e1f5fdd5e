// Stand-in for MPAndroidChart's BarLineChartBase: a chart with left and right value axes, kept so they
// can be read back. Zoom and drag settings have no effect (the stand-in takes no gestures).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;

public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void fitScreen() {
    }

    /**
     * The value range to draw: the data's range widened to take in 0, with the left axis minimum and
     * maximum in place of it where they are set.
     */
    protected float[] valueRange(float dataMin, float dataMax) {
        float min = Float.isNaN(axisLeft.getAxisMinimum()) ? Math.min(0f, dataMin) : axisLeft.getAxisMinimum();
        float max = Float.isNaN(axisLeft.getAxisMaximum()) ? Math.max(0f, dataMax) : axisLeft.getAxisMaximum();
        if (max <= min) {
            max = min + 1f;
        }
        return new float[]{min, max};
    }
}
