/*
 * Lets Volley send its requests through OkHttp. Each call derives a client from the shared one
 * with the request's timeout set for connect, read and write, and copies the headers. It then maps
 * Volley's method id to a method name and attaches a body where OkHttp expects one. OkHttp's
 * response is wrapped as Volley's HttpResponse. The call runs synchronously on the calling thread.
 */
package com.quarotec.nana.quarotec_driver;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley's HTTP stack over OkHttp 3.
 */
public class VolleyOkHttp3Stack extends BaseHttpStack {
    /**
     * Method names by Volley's Request.Method ids, GET (0) to PATCH (7).
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};
    /**
     * Base client for every request; newBuilder derives each per-request client from it, sharing
     * its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        int timeout = request.getTimeoutMs();
        OkHttpClient call = client.newBuilder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        // The copy lets additionalHeaders override the request's own headers without touching the
        // request's map. A key present in both ends up with the value from additionalHeaders.
        Map<String, String> headers = new HashMap<>(request.getHeaders());
        headers.putAll(additionalHeaders);
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        byte[] body = request.getBody();
        // A DEPRECATED_GET_OR_POST request with a body goes out as POST and one without a body as
        // GET. Every other id indexes METHODS directly, so GET (0) gives "GET" and PATCH (7) gives
        // "PATCH".
        String method = request.getMethod() == Request.Method.DEPRECATED_GET_OR_POST
                ? (body == null ? "GET" : "POST") : METHODS[request.getMethod()];
        RequestBody requestBody = null;
        // OkHttp wants a body, if only an empty one, on POST, PUT and PATCH, and none on GET or HEAD.
        if (body != null || method.startsWith("P")) {
            requestBody = RequestBody.create(MediaType.parse(request.getBodyContentType()),
                    body == null ? new byte[0] : body);
        }
        // GET and HEAD never carry a body, even when the request has one. DELETE, OPTIONS and
        // TRACE carry one only when body is non-null.
        builder.method(method, "GET".equals(method) || "HEAD".equals(method) ? null : requestBody);

        Response response = call.newCall(builder.build()).execute();
        List<Header> responseHeaders = new ArrayList<>();
        for (int i = 0; i < response.headers().size(); i++) {
            responseHeaders.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        ResponseBody responseBody = response.body();
        // contentLength is -1 when the length is unknown, and that value is passed on unchanged.
        // The body stream stays open for Volley to read.
        return new HttpResponse(response.code(), responseHeaders,
                (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
