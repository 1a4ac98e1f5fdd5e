// Stand-in for MPAndroidChart's LineDataSet: line entries plus the line and circle styling set on it.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5f;
    private float circleRadius = 8f;
    private int fillAlpha = 85;
    private int fillColor = Color.rgb(140, 234, 255);
    private boolean drawCircleHole = true;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setFillAlpha(int alpha) {
        fillAlpha = alpha;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }
}
