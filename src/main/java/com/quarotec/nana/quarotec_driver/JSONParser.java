package com.quarotec.nana.quarotec_driver;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a JSON object with a GET request.
 */
public class JSONParser {
    /**
     * @return the body of url as a JSONObject, or null when the request or the parse fails
     */
    public JSONObject getJSONFromUrl(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // The timeouts are shared with ProcessGetRequest.
            conn.setReadTimeout(ProcessGetRequest.READ_TIMEOUT);
            conn.setConnectTimeout(ProcessGetRequest.CONNECTION_TIMEOUT);
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
            StringBuilder result = new StringBuilder();
            String line;
            // readLine drops line breaks, which JSON does not need between tokens.
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            reader.close();
            conn.disconnect();
            return new JSONObject(result.toString());
        } catch (Exception e) {
            // Any failure returns null: a non-2xx status, where getInputStream throws, or a body
            // that is not a JSON object. Callers must check for null.
            Log.e(JSONParser.class.getSimpleName(), "Gagal mengambil " + url + " : " + e);
            return null;
        }
    }
}
