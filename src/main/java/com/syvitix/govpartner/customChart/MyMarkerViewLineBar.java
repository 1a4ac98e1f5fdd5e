package com.syvitix.govpartner.customChart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.MPPointF;
import com.syvitix.govpartner.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;

/**
 * Marker for a line point. Each line is labelled with its level name; map is keyed by the 1-based
 * point position ("1" for x 0) and holds the raw count of each level there. The marker shows the
 * level, its count and the point's percentage, e.g. "Division: 8 (20%)".
 */
public class MyMarkerViewLineBar extends MarkerView {

    private TextView tvContent;
    private JSONObject map;
    private DecimalFormat mFormat;

    public MyMarkerViewLineBar(Context context, JSONObject map, int layoutResource) {
        super(context, layoutResource);
        this.map = map;
        tvContent = (TextView) findViewById(R.id.tvContent);
        mFormat = new DecimalFormat("###,##0.#");
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String text = "";
        if (getChartView() != null && getChartView().getData() != null) {
            IDataSet dataSet = getChartView().getData().getDataSetByIndex(highlight.getDataSetIndex());
            if (dataSet != null) {
                String level = dataSet.getLabel();
                try {
                    JSONObject levels = map.getJSONObject(String.valueOf((int) e.getX() + 1));
                    text = level + ": " + levels.getString(level) + " (" + mFormat.format(e.getY()) + "%)";
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }
        }
        tvContent.setText(text);
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // centred above the touched point
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
