/*
 * Covers the two background services. LocationUpdateService is fed a simulated GPS fix and must
 * pass it to SessionManager and to the backend's driver record. NewFirebaseMessagingService uses
 * the driver's last position to decide whether a pushed order is notified at once or parked in
 * Paper's default book and the session's request list. The second test links the two: moving the
 * driver onto a parked order's pickup point is expected to raise its notification and empty the
 * book.
 */
package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import io.paperdb.Paper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

public class PushAndLocationTest extends WithBackend {

    /**
     * Starts LocationUpdateService as the request tab does, hands it a GPS fix, and waits until
     * the fix reaches the backend.
     */
    private ServiceController<LocationUpdateService> moveTo(double lat, double lng) throws Exception {
        // The service reports for the stored driver, so a user is stored and fine location granted
        // before it starts.
        storeUser(DRIVER);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ServiceController<LocationUpdateService> service = Robolectric
                .buildService(LocationUpdateService.class, new Intent().setAction("start")).create().startCommand(0, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The driver record only gains lat once the fix has been posted, so this wait marks the
        // end of the round trip. Callers can then read both the backend and the session.
        waitUntil(() -> backend.driver(DRIVER).has("lat"));
        return service;
    }

    /**
     * Builds the data payload the messaging service reads. created_at is now, in the pattern
     * RulesTest also uses, so the order's age is near zero and only distance decides.
     */
    private static RemoteMessage push(String id, String latlng) {
        return new RemoteMessage.Builder("driver@fcm.googleapis.com")
                .addData("id_transaksi", id)
                .addData("latlng_asal", latlng)
                .addData("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()))
                .addData("title", "Order baru")
                .addData("body", "Order " + id)
                .build();
    }

    @Test
    public void locationFixReachesSessionAndBackend() throws Exception {
        ServiceController<LocationUpdateService> service = moveTo(-6.2, 106.8);
        assertTrue(shadowOf(service.get()).getLastForegroundNotification() != null);
        assertEquals(-6.2, backend.driver(DRIVER).getDouble("lat"), 1e-9);
        assertEquals(106.8, backend.driver(DRIVER).getDouble("lng"), 1e-9);
        assertEquals(-6.2f, SessionManager.getInstance().getDriverLat(), 1e-6f);
        assertEquals(106.8f, SessionManager.getInstance().getDriverLng(), 1e-6f);

        // The stop action must both stop the service and remove its foreground notification.
        service.withIntent(new Intent().setAction("stop")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void nearPushIsNotifiedAndFarOneQueuedUntilTheDriverMoves() throws Exception {
        // Puts the driver near TRX900's pickup point, 0.0046 degrees of latitude and 0.0028 of
        // longitude away, or about 0.6 km. That is well inside the 2 km allowed for a fresh order.
        // TRX901 is 0.42 degrees south, roughly 47 km away.
        SessionManager.getInstance().setDriverLat(-6.1754f);
        SessionManager.getInstance().setDriverLng(106.8272f);
        NewFirebaseMessagingService messaging = Robolectric.setupService(NewFirebaseMessagingService.class);
        messaging.onMessageReceived(push("TRX900", "-6.1800,106.8300"));
        messaging.onMessageReceived(push("TRX901", "-6.5950,106.8166"));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // Notifications are tagged with the order id and use id 1.
        Notification near = shadowOf(notifications).getNotification("TRX900", 1);
        assertEquals("Order TRX900", near.extras.getString(Notification.EXTRA_TEXT));
        // The far order is kept under its id as the only Paper key, and also as the first entry of
        // the session's request list.
        assertEquals(Collections.singletonList("TRX901"), Paper.book().getAllKeys());
        assertEquals("TRX901", SessionManager.getInstance().getRequestList().get(0).id);

        // Moving onto TRX901's pickup point is expected to re-check the queue, raise its
        // notification and empty the book.
        moveTo(-6.5950, 106.8166);
        waitUntil(() -> shadowOf(notifications).getNotification("TRX901", 1) != null);
        assertTrue(Paper.book().getAllKeys().isEmpty());
    }
}
