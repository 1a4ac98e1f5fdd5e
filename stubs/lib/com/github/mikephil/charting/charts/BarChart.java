// Stand-in for MPAndroidChart's BarChart: keeps its BarData (see Chart) and draws each bar, or each
// stack segment, as a plain rectangle in the data set's colours. No axes, labels or values are drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends BarLineChartBase<BarData> {

    private final Paint paint = new Paint();
    private final RectF rect = new RectF();

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shadows, value labels and highlighting are not drawn, and bars always fit, so these settings
    // have no effect.

    public void setDrawBarShadow(boolean enabled) {
    }

    public void setDrawValueAboveBar(boolean enabled) {
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
    }

    public void setFitBars(boolean enabled) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        BarData data = getData();
        // With no data set nothing at all is drawn here, whereas MPAndroidChart's Chart draws its
        // no-data text when the data is null.
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float[] range = valueRange(minY, maxY);
        float fromX = minX - 0.5f;
        float spanX = maxX + 0.5f - fromX;
        float spanY = range[1] - range[0];
        float half = data.getBarWidth() / 2f;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        boolean horizontal = this instanceof HorizontalBarChart;

        for (IBarDataSet set : data.getDataSets()) {
            // Colours are taken per bar, or per segment of a stacked bar, in drawing order.
            int colorIndex = 0;
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry entry = set.getEntryForIndex(i);
                float[] segments = entry.getYVals() != null ? entry.getYVals() : new float[]{entry.getY()};
                float c1 = (entry.getX() - half - fromX) / spanX;
                float c2 = (entry.getX() + half - fromX) / spanX;
                float base = 0f;
                for (float segment : segments) {
                    float v1 = (base - range[0]) / spanY;
                    float v2 = (base + segment - range[0]) / spanY;
                    base += segment;
                    if (horizontal) {
                        rect.set(left + v1 * width, top + (1f - c2) * height, left + v2 * width, top + (1f - c1) * height);
                    } else {
                        rect.set(left + c1 * width, top + (1f - v2) * height, left + c2 * width, top + (1f - v1) * height);
                    }
                    rect.sort();
                    paint.setColor(set.getColor(colorIndex++));
                    canvas.drawRect(rect, paint);
                }
            }
        }
    }
}
