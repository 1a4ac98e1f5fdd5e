package com.syvitix.govpartner.customChart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.syvitix.govpartner.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DecimalFormat;
import java.util.Iterator;

/**
 * Marker for a stacked bar segment. map is keyed by the 1-based bar position ("1" for x 0) and holds,
 * per bar, the raw count of each level in stack order. The marker shows the touched segment's level,
 * its count and its percentage, e.g. "Story: 12 (30%)".
 */
public class MyMarkerViewStackedBar extends MarkerView {

    private TextView tvContent;
    private JSONObject map;
    private DecimalFormat mFormat;

    public MyMarkerViewStackedBar(Context context, JSONObject map, int layoutResource) {
        super(context, layoutResource);
        this.map = map;
        tvContent = (TextView) findViewById(R.id.tvContent);
        mFormat = new DecimalFormat("###,##0.#");
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        String text = "";
        int stackIndex = highlight.getStackIndex();
        try {
            JSONObject levels = map.getJSONObject(String.valueOf((int) e.getX() + 1));
            Iterator<String> keys = levels.keys();
            for (int i = 0; keys.hasNext(); i++) {
                String level = keys.next();
                if (i == stackIndex) {
                    text = level + ": " + levels.getString(level);
                    float[] yVals = e instanceof BarEntry ? ((BarEntry) e).getYVals() : null;
                    if (yVals != null && stackIndex < yVals.length) {
                        text += " (" + mFormat.format(yVals[stackIndex]) + "%)";
                    }
                    break;
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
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
