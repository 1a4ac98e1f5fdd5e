// Stand-in for MPAndroidChart's ViewPortHandler: only a type here, for the IValueFormatter signature.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
