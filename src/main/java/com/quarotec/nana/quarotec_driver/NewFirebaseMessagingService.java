package com.quarotec.nana.quarotec_driver;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives new requests pushed to the "driver" topic: a suitable one is notified at once, any
 * other is queued until SessionManager.checkRequestStatus finds it suitable.
 */
public class NewFirebaseMessagingService extends FirebaseMessagingService {
    private static final double EARTH_RADIUS_KM = 6371.0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // latlng_asal must be "lat,lng". A missing key or a malformed pair throws, and the message
        // is dropped.
        String[] latlng = data.get("latlng_asal").split(",");
        QueuedRequest request = new QueuedRequest(data.get("id_transaksi"),
                new LatLng(Double.parseDouble(latlng[0]), Double.parseDouble(latlng[1])),
                data.get("created_at"), data.get("title"), data.get("body"));
        // The process may have started for this push alone.
        SessionManager session = new SessionManager(this);
        // Suitability is judged from the request's origin and its created_at date only.
        if (RequestFilterization.isRequestSuitable(request.location, request.date)) {
            Notificator.notifyNewRequest(this, request, true);
        } else {
            // Queued without a notification until a later check finds it suitable.
            session.addDriverRequest(request.id, request);
        }
    }

    /**
     * Great-circle distance between two points.
     *
     * @param unit 'K' kilometres, 'N' nautical miles, anything else statute miles
     */
    public static double calculateDistance(double lat1, double lon1, double lat2, double lon2, char unit) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        // This is the haversine formula. min(1, …) keeps rounding from pushing asin outside its
        // domain near antipodal points. For example, one degree of latitude comes to about 111.2
        // km.
        double km = 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
        if (unit == 'K') {
            return km;
        } else if (unit == 'N') {
            // One nautical mile is 1.852 km; one statute mile is 1.609344 km.
            return km / 1.852;
        }
        return km / 1.609344;
    }
}
