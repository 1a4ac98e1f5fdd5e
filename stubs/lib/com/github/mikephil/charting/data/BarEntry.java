// Stand-in for MPAndroidChart's BarEntry: a bar with one value, or a stacked bar that keeps its segment
// values (getYVals) and reports their sum as getY().
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private float[] yVals;

    public BarEntry(float x, float y) {
        super(x, y);
    }

    public BarEntry(float x, float[] yVals) {
        super(x, sum(yVals));
        this.yVals = yVals;
    }

    // The data object is not used by the app (always null), so it is not kept.
    public BarEntry(float x, float[] yVals, Object data) {
        this(x, yVals);
    }

    /** The stack segment values, or null for a plain bar. */
    public float[] getYVals() {
        return yVals;
    }

    private static float sum(float[] vals) {
        float sum = 0f;
        if (vals != null) {
            for (float val : vals) {
                sum += val;
            }
        }
        return sum;
    }
}
