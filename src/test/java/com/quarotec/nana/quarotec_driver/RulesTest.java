/*
 * Pins the order-filter rules, with the driver set to 0,0 before each test. Each order is placed
 * due east along the equator, so its distance in kilometres is just degrees of longitude times
 * KM_PER_DEGREE, and its age comes from back-dating created_at. The tests also check both text
 * forms of the position, the refusals when the date is unreadable or there is no session, and
 * great-circle distance in three units.
 */
package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;

public class RulesTest extends WithBackend {
    /**
     * Kilometres in one degree of longitude on the equator.
     */
    private static final double KM_PER_DEGREE = 111.195;

    @Before
    public void driverAtOrigin() {
        SessionManager.getInstance().setDriverLat(0f);
        SessionManager.getInstance().setDriverLng(0f);
    }

    private static String ago(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - seconds * 1000L));
    }

    private static boolean suitable(double km, int seconds) {
        // For example, 1.9 km becomes longitude 1.9 / 111.195 = 0.01709 degrees.
        return RequestFilterization.isRequestSuitable(new LatLng(0, km / KM_PER_DEGREE), ago(seconds));
    }

    @Test
    public void acceptedDistanceWidensWithAge() {
        // Each pair brackets one limit. At 5 seconds old an order must be within 2 km, at 30
        // seconds within 3 km, at 50 within 4 km and at 70 within 7 km. At 90 seconds even 5000 km
        // passes.
        assertTrue(suitable(1.9, 5));
        assertFalse(suitable(2.1, 5));
        assertTrue(suitable(2.9, 30));
        assertFalse(suitable(3.1, 30));
        assertTrue(suitable(3.9, 50));
        assertFalse(suitable(4.1, 50));
        assertTrue(suitable(6.9, 70));
        assertFalse(suitable(7.1, 70));
        assertTrue(suitable(5000, 90));
    }

    @Test
    public void latLngTextIsReadWithOrWithoutItsWrapper() {
        // 0.01 degrees is about 1.1 km and 0.05 degrees about 5.6 km, which falls either side of
        // the 2 km limit for a 5-second-old order. Both the LatLng.toString form and the bare pair
        // are checked.
        assertTrue(RequestFilterization.isRequestSuitable("lat/lng: (0.0,0.01)", ago(5)));
        assertFalse(RequestFilterization.isRequestSuitable("lat/lng: (0.0,0.05)", ago(5)));
        assertTrue(RequestFilterization.isRequestSuitable("0.0,0.01", ago(5)));
        assertFalse(RequestFilterization.isRequestSuitable("0.0,0.05", ago(5)));
    }

    @Test
    public void requestIsRefusedWithoutADateOrASession() throws Exception {
        assertFalse(RequestFilterization.isRequestSuitable(new LatLng(0, 0), "kemarin"));
        // Clearing the singleton by reflection leaves no session to read the driver's position
        // from, and the request must then be refused.
        Field session = SessionManager.class.getDeclaredField("sInstance");
        session.setAccessible(true);
        session.set(null, null);
        assertFalse(RequestFilterization.isRequestSuitable(new LatLng(0, 0), ago(5)));
    }

    @Test
    public void distanceIsGreatCircleInTheGivenUnit() {
        assertEquals(0, NewFirebaseMessagingService.calculateDistance(-6.1754, 106.8272, -6.1754, 106.8272, 'K'), 1e-9);
        // The same one-degree arc of 111.195 km is about 60.04 nautical miles and 69.09 statute
        // miles, which is what 'N' and 'M' must give.
        assertEquals(KM_PER_DEGREE, NewFirebaseMessagingService.calculateDistance(0, 0, 0, 1, 'K'), 0.01);
        assertEquals(60.04, NewFirebaseMessagingService.calculateDistance(0, 0, 0, 1, 'N'), 0.01);
        assertEquals(69.09, NewFirebaseMessagingService.calculateDistance(0, 0, 0, 1, 'M'), 0.01);
        // One degree of latitude across the equator must give the same arc as one degree of
        // longitude along it.
        assertEquals(KM_PER_DEGREE, NewFirebaseMessagingService.calculateDistance(-0.5, 0, 0.5, 0, 'K'), 0.01);
        // Along the 60th parallel a degree of longitude is about half as long.
        assertEquals(55.6, NewFirebaseMessagingService.calculateDistance(60, 0, 60, 1, 'K'), 0.1);
    }
}
