/*
 * Decides whether an order should be shown, from its distance to the driver's last saved position
 * and from its age. The older the request, the larger the accepted distance, and once a request is
 * more than 80 s old it always passes.
 */
package com.quarotec.nana.quarotec_driver;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RequestFilterization {
    private static final String TAG = "RequestFilterization";

    private static SimpleDateFormat sDateFormat;


    public static boolean isRequestSuitable(String latlng_asal, String created_at) {
        // Accepts both LatLng.toString text, where the 10-character prefix lat/lng: ( and the
        // closing bracket are stripped, and a plain lat,lng pair; for example, lat/lng:
        // (-6.2,106.8) yields -6.2 and 106.8.
        String[] latlngAr = latlng_asal.contains("lat/lng: (")
                ? latlng_asal.substring(10, latlng_asal.length() - 1).split(",") : latlng_asal.split(",");
        LatLng latLng = new LatLng(Double.parseDouble(latlngAr[0]), Double.parseDouble(latlngAr[1]));
        return isRequestSuitable(latLng, created_at);
    }

    public static boolean isRequestSuitable(LatLng latLng, String date) {
        Date dateTime = convertDateStringToDateWrapper(date);
        if (dateTime == null) {
            Log.e(TAG, "Failed to parse date input string with value :\n " + date);
            return false;
        }
        // Positive when the date lies in the past; a future date gives a negative value and lands
        // in the tightest tier.
        long diffMillis = getTimeDiff(dateTime);

        // Without a SessionManager there is no driver position, so every request is rejected.
        if (SessionManager.getInstance() == null) {
            Log.e(TAG, "SessionManager has yet to be initialized");
            return false;
        }

        double distance = NewFirebaseMessagingService.calculateDistance(latLng.latitude, latLng.longitude,
                SessionManager.getInstance().getDriverLat(), SessionManager.getInstance().getDriverLng(),
                'K');
        Log.d(TAG, "Check req @" + date + " with distance: " + distance + " and diffmillis: " + diffMillis);

        // The older the request, the wider the accepted distance
        if (diffMillis <= 20000) {
            return distance <= 2;
        } else if (diffMillis > 20000 && diffMillis <= 40000) {
            return distance <= 3;
        } else if (diffMillis > 40000 && diffMillis <= 60000) {
            return distance <= 4;
        } else if (diffMillis > 60000 && diffMillis <= 80000) {
            return distance <= 7;
        } else {
            return true;
        }
    }

    public static Date convertDateStringToDateWrapper(String date) {
        if (sDateFormat == null) {
            // Created once and reused; it parses with the device's default locale and time zone.
            sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
        try {
            return sDateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long getTimeDiff(Date from) {
        Date now = Calendar.getInstance().getTime();

        return now.getTime() - from.getTime();
    }
}
