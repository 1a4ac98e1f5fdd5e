// Stand-in for MPAndroidChart's ComponentBase: the enabled flag, text size and text colour of a chart
// part (axis, legend, description) are accepted and ignored.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    public void setEnabled(boolean enabled) {
    }

    public void setTextSize(float size) {
    }

    public void setTextColor(int color) {
    }
}
