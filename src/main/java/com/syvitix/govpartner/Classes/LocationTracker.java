/*
 * Declares a start/stop contract for an Android Location source, with fresh and possibly stale
 * reads and a listener getting old and new fixes with times.
 */
package com.syvitix.govpartner.Classes;

import android.location.Location;

public interface LocationTracker {

    void start();

    void start(LocationUpdateListener update);

    void stop();

    boolean hasLocation();

    boolean hasPossiblyStaleLocation();

    Location getLocation();

    Location getPossiblyStaleLocation();

    interface LocationUpdateListener {
        void onUpdate(Location oldLoc, long oldTime, Location newLoc, long newTime);
    }
}
