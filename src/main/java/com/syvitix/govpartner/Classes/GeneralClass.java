package com.syvitix.govpartner.Classes;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers. The save* methods are debug-log channels: they write to android.util.Log with a
 * timestamp and never throw.
 */
public class GeneralClass {

    public static void saveExceptions(String msg) {
        log("GP_EXCEPTION", msg);
    }

    public static void saveRequestResponse(String msg) {
        log("GP_REQUEST_RESPONSE", msg);
    }

    public static void saveRequest(String msg) {
        log("GP_REQUEST", msg);
    }

    public static void saveResponse(String msg) {
        log("GP_RESPONSE", msg);
    }

    private static void log(String tag, String msg) {
        try {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            Log.d(tag, time + " " + msg);
        } catch (Throwable t) {
            // logging must never break the caller
        }
    }

    /**
     * Same test as BackgroundService.isNetworkAvailable: no active network counts as offline.
     */
    public static boolean isOnline(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True for exactly ten digits.
     */
    public static boolean isValidMobile(String phone) {
        return phone != null && phone.matches("[0-9]{10}");
    }

    /**
     * Formats epoch milliseconds as dd-MM-yyyy hh:mm a.
     */
    public static String getHumanReadableTime(long millis) {
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.getDefault()).format(new Date(millis));
    }
}
