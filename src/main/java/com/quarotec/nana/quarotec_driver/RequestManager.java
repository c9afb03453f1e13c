/*
 * Sends driver login, availability toggle and location updates as POST requests through one shared
 * AsyncHttpClient, each to a fixed endpoint under a common base address; the caller's handler
 * receives each response.
 */
package com.quarotec.nana.quarotec_driver;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestManager {
    private static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Prefixes the base API address to the given file name.
     */
    private static String getAbsoluteUrl(String relativeUrl) {
        return "https://ride-service.example/api/" + relativeUrl;
    }

    public static void login(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl("driver_login.php"), params, responseHandler);
    }

    public static void toggle(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl("driver_toggle.php"), params, responseHandler);
    }

    public static void location(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl("driver_location.php"), params, responseHandler);
    }
}
