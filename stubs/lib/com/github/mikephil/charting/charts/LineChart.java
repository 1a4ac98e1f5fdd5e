// Stand-in for MPAndroidChart's LineChart: keeps its LineData (see Chart) and draws each data set as a
// plain polyline with dots in the set's colour. No axes, labels or values are drawn.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LineData data = getData();
        // With no data set nothing at all is drawn here, whereas MPAndroidChart's Chart draws its
        // no-data text when the data is null.
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (ILineDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        float[] range = valueRange(minY, maxY);
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = range[1] - range[0];
        float density = getResources().getDisplayMetrics().density;
        float dot = 3f * density;
        // The outermost points keep a dot's width from the edges.
        float left = getPaddingLeft() + dot;
        float top = getPaddingTop() + dot;
        float width = getWidth() - getPaddingLeft() - getPaddingRight() - 2f * dot;
        float height = getHeight() - getPaddingTop() - getPaddingBottom() - 2f * dot;
        paint.setStrokeWidth(2f * density);

        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            paint.setColor(set.getColor(0));
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float px = left + (entry.getX() - minX) / spanX * width;
                float py = top + (1f - (entry.getY() - range[0]) / spanY) * height;
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px, py, dot, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
        }
    }
}
