/*
 * Tracks the device position by registering one LocationListener with both the GPS and network
 * providers and keeping the latest accepted fix. start or start(listener) registers for updates.
 * onLocationChanged stores each accepted fix with its arrival time and hands the old and new pairs
 * to the listener, and stop unregisters and drops the listener. Once a GPS fix is held, the stored
 * fix is replaced only by later GPS fixes.
 */
package com.syvitix.govpartner.Classes;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Location from GPS, falling back to the network provider. hasLocation is true only after start()
 * has received a fix; the possibly stale location falls back to the newest last known GPS or
 * network position. A missing location permission just means no location.
 */
public class FallbackLocationTracker implements LocationTracker, LocationListener {
    private LocationManager locationManager;
    private LocationUpdateListener listener;
    private Location lastLocation;
    private long lastTime;

    public FallbackLocationTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void start() {
        try {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // Zero minimum time and distance ask for every update the provider produces.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            // Both providers can be registered together; onLocationChanged decides which fixes are
            // kept.
            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            }
        } catch (SecurityException e) {
            // no location permission: no updates
        }
    }

    @Override
    public void start(LocationUpdateListener update) {
        // The listener is set before registering, so the first fix already reaches it.
        listener = update;
        start();
    }

    @Override
    public void stop() {
        locationManager.removeUpdates(this);
        // lastLocation is not cleared, so hasLocation and getLocation still report the last fix
        // after stop.
        listener = null;
    }

    @Override
    public boolean hasLocation() {
        return lastLocation != null;
    }

    @Override
    public boolean hasPossiblyStaleLocation() {
        return getPossiblyStaleLocation() != null;
    }

    @Override
    public Location getLocation() {
        return lastLocation;
    }

    @Override
    public Location getPossiblyStaleLocation() {
        if (lastLocation != null) {
            return lastLocation;
        }
        Location gps = lastKnown(LocationManager.GPS_PROVIDER);
        Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
        if (gps == null) {
            return network;
        }
        // The newer cached fix wins, with ties going to GPS. A GPS time of 1000 against a network
        // time of 1500 returns network, and equal times return GPS.
        if (network == null || gps.getTime() >= network.getTime()) {
            return gps;
        }
        return network;
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // A network fix is taken only while there is no GPS fix.
        if (lastLocation != null && LocationManager.GPS_PROVIDER.equals(lastLocation.getProvider())
                && !LocationManager.GPS_PROVIDER.equals(location.getProvider())) {
            return;
        }
        Location oldLocation = lastLocation;
        long oldTime = lastTime;
        lastLocation = location;
        // lastTime is the clock time the fix arrived here, not the fix's own getTime().
        lastTime = System.currentTimeMillis();
        if (listener != null) {
            // On the first accepted fix, the old location is null and the old time is 0.
            listener.onUpdate(oldLocation, oldTime, lastLocation, lastTime);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
