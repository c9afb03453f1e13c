/*
 * Keeps the driver's session in SharedPreferences and a queue of pending requests in Paper
 * storage. The first instance constructed opens the preferences, initializes Paper and becomes the
 * one getInstance returns; later constructions reuse its preferences. checkRequestStatus rechecks
 * each queued request with RequestFilterization, and it removes and notifies those that now pass.
 */
package com.quarotec.nana.quarotec_driver;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import io.paperdb.Paper;

import java.util.ArrayList;
import java.util.List;

public class SessionManager {
    private static final String SESSION = "SESSION";
    private static final int MODE = Context.MODE_PRIVATE;
    private static final String TAG = "SessionManager";

    private SharedPreferences session;

    private static final String DRIVER_STATUS = "driver_status";
    private static final String DRIVER_LAT = "driver_lat";
    private static final String DRIVER_LNG = "driver_lng";
    private static SessionManager sInstance;


    /**
     * Available IDs for driver request types.
     */
    public enum DriverRequestType {
        GODRIVE(1),
        GOFOOD(2),
        GOSHOP(3),
        GOSEND(4);

        /**
         * Numeric id of each request type, 1 to 4.
         */
        final int id;

        private DriverRequestType(int id) {
            this.id = id;
        }
    }

    /**
     * Returns null until a SessionManager has been constructed once.
     */
    public static SessionManager getInstance() {
        return sInstance;
    }

    public SessionManager(Context context) {
        if (sInstance == null) { // First SessionManager instance creation
            session = context.getSharedPreferences(SESSION, MODE);
            // Paper must be initialized before any of the book() calls below.
            Paper.init(context);
            sInstance = this;
        } else {
            session = sInstance.session;
        }
    }

    /**
     * DRIVER
     */
    public void setDriverStatus(Boolean bool) {
        session.edit().putBoolean(DRIVER_STATUS, bool).apply();
    }

    public Boolean getDriverStatus() {
        return session.getBoolean(DRIVER_STATUS, false);
    }

    public void setDriverLat(Float lat) {
        session.edit().putFloat(DRIVER_LAT, lat).apply();
    }

    public Float getDriverLat() {
        // Returns 0 when no position has been saved, so distances are then measured from 0,0.
        return session.getFloat(DRIVER_LAT, 0);
    }

    public void setDriverLng(Float lon) {
        session.edit().putFloat(DRIVER_LNG, lon).apply();
    }

    public Float getDriverLng() {
        return session.getFloat(DRIVER_LNG, 0);
    }

    /**
     * @return driver request queue
     */
    public List<QueuedRequest> getRequestList() {
        List<QueuedRequest> requests = new ArrayList<>();
        for (String key : Paper.book().getAllKeys()) {
            requests.add(Paper.book().read(key));
        }
        return requests;
    }

    public void addDriverRequest(String id, QueuedRequest queuedRequest) {
        // The request id is the storage key, so writing an existing id replaces the stored
        // request.
        Paper.book().write(id, queuedRequest);
    }

    public void checkRequestStatus(Context context) {
        if (Paper.book().getAllKeys().isEmpty()) {
            Log.d(TAG, "No Request Queued");
        } else {
            Log.d(TAG, "Queued requests = " + Paper.book().getAllKeys().size());
            for (String key : Paper.book().getAllKeys()) {
                final QueuedRequest queuedRequest = Paper.book().read(key);
                // Requests that still fail stay queued for a later call; passing ones are removed
                // before the notification is sent.
                if (RequestFilterization.isRequestSuitable(queuedRequest.location, queuedRequest.date)) {
                    Paper.book().delete(key);
                    Notificator.notifyNewRequest(context, queuedRequest, true);
                }
            }
        }
    }
}
