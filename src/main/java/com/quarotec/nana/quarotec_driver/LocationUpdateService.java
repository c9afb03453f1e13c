/*
 * A started service controlled by the actions "start" and "stop". "start" puts it in the
 * foreground with a quiet notification and subscribes it to GPS fixes; "stop" unsubscribes it and
 * ends it. Each fix goes three places in order: the session's stored driver coordinates, a
 * RequestManager.location post carrying the user read from MEMBER.DB, and
 * SessionManager.checkRequestStatus. An intent with any other action, or a null intent, changes
 * nothing.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

/**
 * Runs in the foreground while the driver is online: each location is kept in the session, sent
 * to the server, and used to re-check the queued requests.
 */
public class LocationUpdateService extends Service implements LocationListener {
    private static final String TAG = "LocationUpdateService";
    private static final int NOTIFICATION_ID = 383;
    /**
     * LocationManager treats these as the minimum time in milliseconds (10 000 ms) and the minimum
     * distance in metres (10 m) between delivered fixes.
     */
    private static final long MIN_TIME = 10000;
    private static final float MIN_DISTANCE = 10;

    private LocationManager locationManager;
    private SQLiteDatabase db;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent. That lands here
        // with no action and falls through both branches.
        String action = intent == null ? null : intent.getAction();
        if ("start".equals(action)) {
            // The false flag selects the low-importance "status" channel, so the ongoing
            // notification neither sounds nor vibrates.
            startForeground(NOTIFICATION_ID, Notificator.builder(this, false)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Driver online")
                    .build());
            try {
                // Without location permission this throws SecurityException. The service stays in
                // the foreground but receives no fixes.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DISTANCE, this);
            } catch (SecurityException e) {
                Log.e(TAG, "Location permission missing", e);
            }
        } else if ("stop".equals(action)) {
            locationManager.removeUpdates(this);
            stopForeground(true);
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        SessionManager session = new SessionManager(this);
        // The session keeps floats, about seven significant digits (for example 106.8272), while
        // the server post below sends the full double values.
        session.setDriverLat((float) location.getLatitude());
        session.setDriverLng((float) location.getLongitude());

        RequestParams params = new RequestParams();
        params.put("user", getuser());
        params.put("lat", String.valueOf(location.getLatitude()));
        params.put("lng", String.valueOf(location.getLongitude()));
        RequestManager.location(params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(TAG, new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e(TAG, "Location update failed: " + error);
            }
        });

        // The HTTP call above is asynchronous, so this check runs without waiting for the server's
        // reply.
        session.checkRequestStatus(this);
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

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Opens MEMBER.DB, creating the admin table if it is absent, and walks every row. It returns
     * the user in the last row visited, or null when the table is empty. The db field is reopened
     * and closed within each call.
     */
    public String getuser() {
        String tes = null;
        db = openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        Cursor c = db.rawQuery("SELECT user from admin", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    tes = c.getString(0);
                } while (c.moveToNext());
            }
        }
        c.close();
        db.close();
        return tes;
    }
}
