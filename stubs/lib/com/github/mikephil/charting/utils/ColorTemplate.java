// Stand-in for MPAndroidChart's ColorTemplate: the holo blue colour and "#RRGGBB" parsing.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }

    /** An opaque colour from "#RRGGBB". */
    public static int rgb(String hex) {
        return Color.parseColor(hex) | 0xFF000000;
    }
}
