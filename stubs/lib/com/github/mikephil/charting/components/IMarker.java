// Stand-in for MPAndroidChart's IMarker: the view shown for a selected value.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public interface IMarker {

    /** Fills the marker for the selected entry. */
    void refreshContent(Entry e, Highlight highlight);

    /** Where the marker sits relative to the selected point, in pixels. */
    MPPointF getOffset();
}
