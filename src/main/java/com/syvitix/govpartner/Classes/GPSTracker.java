/*
 * Gives callers a position to read through getLatitude and getLongitude after construction. The
 * constructor checks which providers are on and copies a cached fix through onLocationChanged. If
 * there is no cached fix, it registers for one update on the main looper, which fills the same
 * fields when it arrives. canGetLocation tells whether a provider was on at creation, and
 * showSettingsAlert offers the settings screen.
 */
package com.syvitix.govpartner.Classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

/**
 * Reads the last known GPS or network position when it is created. Without a cached fix it asks
 * the enabled provider for one single update, so a later tap can find it. Latitude and longitude
 * stay 0.0 without a fix; a missing location permission just means no fix.
 */
public class GPSTracker implements LocationListener {
    /**
     * Used both to build the settings dialog and to start the settings screen.
     */
    private final Activity activity;
    private LocationManager locationManager;
    private boolean canGetLocation = false;
    /**
     * A real fix at latitude 0, longitude 0 cannot be told apart from having no fix.
     */
    private double latitude = 0.0, longitude = 0.0;

    public GPSTracker(Context context, Activity activity) {
        this.activity = activity;
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Set only here, so it reflects provider state at construction; turning location on
            // later does not change it for this instance.
            canGetLocation = gpsEnabled || networkEnabled;
            Location location = null;
            if (gpsEnabled) {
                // GPS is tried first; the network cache is read only when GPS is off or has no
                // cached fix.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && networkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                onLocationChanged(location);
            } else if (canGetLocation) {
                // GPS is chosen whenever it is on, even if network is also on. The main looper
                // makes the callback run on the UI thread, so the fields change there.
                locationManager.requestSingleUpdate(gpsEnabled ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER,
                        this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // no location permission yet: no fix
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        new AlertDialog.Builder(activity)
                .setTitle("GPS settings")
                .setMessage("Location is not enabled. Do you want to go to the settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings; coming back does not refresh
                        // canGetLocation on this instance.
                        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Both fields are overwritten together by each fix, whether cached at construction or
        // delivered later.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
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
