// Stand-in for MPAndroidChart's HorizontalBarChart: a BarChart whose bars BarChart.onDraw lays along
// the width.
package com.github.mikephil.charting.charts;

import android.content.Context;

public class HorizontalBarChart extends BarChart {

    public HorizontalBarChart(Context context) {
        super(context);
    }
}
