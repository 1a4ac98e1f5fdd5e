// Stand-in for MPAndroidChart's Legend: keeps the legend settings set on a chart (the stand-in charts
// draw no legend).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        LINE
    }

    public enum LegendVerticalAlignment {
        BOTTOM
    }

    public enum LegendHorizontalAlignment {
        LEFT, CENTER
    }

    public enum LegendOrientation {
        HORIZONTAL
    }

    private LegendForm form;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside = false;
    private float formSize = 8f;
    private float formToTextSpace = 5f;
    private float xEntrySpace = 6f;
    private boolean wordWrapEnabled = false;

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
        verticalAlignment = alignment;
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
        horizontalAlignment = alignment;
    }

    public void setOrientation(LegendOrientation orientation) {
        this.orientation = orientation;
    }

    public void setDrawInside(boolean value) {
        drawInside = value;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setFormToTextSpace(float space) {
        formToTextSpace = space;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setWordWrapEnabled(boolean enabled) {
        wordWrapEnabled = enabled;
    }
}
