/*
 * Loads the list of open orders for the logged-in driver and shows only those that pass a location
 * and age filter. doInBackground sends a GET with the user as a URL-encoded query parameter. It
 * returns the body on HTTP 200, the word unsuccessful on any other status, or the exception text
 * on failure. onPostExecute parses that string as a JSON array, keeps each element
 * RequestFilterization accepts, maps it to ModelRequest and binds the list to R.id.request_list
 * through a new AdapterRequest. Any result that is not an array, such as unsuccessful, ends in a
 * toast with the parse error.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mengambil daftar order untuk driver
 */
public class ProcessGetRequest extends AsyncTask<String, String, String> {
    /**
     * Batas Timout Menunggu Respon Server
     */
    public static final int READ_TIMEOUT = 15000;
    /**
     * Both timeouts are in milliseconds: 15 s to read and 10 s to connect.
     */
    public static final int CONNECTION_TIMEOUT = 10000;
    private final Context context;
    /**
     * Koneksi ke server
     */
    HttpURLConnection conn;
    /**
     * Non-cancelable loading dialog, shown in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog pdLoading;
    /**
     * Alamat endpoint daftar order
     */
    URL url = null;
    private AdapterRequest mAdapter;
    private RecyclerView rvmenu;
    /**
     * value email akun yang melakukan login
     */
    private String user;

    public ProcessGetRequest(Context context, String email) {
        this.context = context;
        this.user = email;
    }

    /**
     * Load progress pada saat pengambilan data dari server
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        pdLoading = new ProgressDialog(context);
        pdLoading.setMessage("List Order...");
        pdLoading.setCancelable(false);
        pdLoading.show();
    }

    /**
     * Mengambil data order dari server
     */
    @Override
    protected String doInBackground(String... params) {

        try {
            // String.valueOf sends a null email as the text null, and UTF-8 encoding escapes
            // characters such as @ and + so they reach the server unchanged.
            url = new URL("https://ride-service.example/api/getrequest.php?user="
                    + URLEncoder.encode(String.valueOf(user), "UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
            // Error texts returned here reach onPostExecute as the result and fail the JSON parse
            // there, producing a toast.
            return e.toString();
        }

        try {
            // Setup HttpURLConnection
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setConnectTimeout(CONNECTION_TIMEOUT);
            conn.setRequestMethod("GET");

            conn.setDoOutput(true);

        } catch (IOException e1) {

            e1.printStackTrace();
            return e1.toString();
        }

        try {

            // getResponseCode sends the request and waits for the status, so timeouts surface here
            // as an IOException.
            int response_code = conn.getResponseCode();

            // Check if successful connection made
            if (response_code == HttpURLConnection.HTTP_OK) {

                // Read data sent from server
                InputStream input = conn.getInputStream();
                // No charset is given, so the platform default decodes the body.
                BufferedReader reader = new BufferedReader(new InputStreamReader(input));
                StringBuilder result = new StringBuilder();
                String line;

                while ((line = reader.readLine()) != null) {
                    result.append(line);
                }

                // Pass data to onPostExecute method
                return (result.toString());

            } else {

                return ("unsuccessful");
            }

        } catch (IOException e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            // conn is non-null here because the earlier blocks return when it cannot be opened.
            conn.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.d(ProcessGetRequest.class.getSimpleName(), "RAW response: " + result);
        pdLoading.dismiss();
        List<ModelRequest> data = new ArrayList<>();

        pdLoading.dismiss();
        try {
            // A JSONException, a missing key or a malformed coordinate in the filter all fall to
            // the single catch, so one bad element hides the whole list.
            JSONArray jArray = new JSONArray(result);
            Log.d(this.getClass().getSimpleName(), jArray.toString(3));
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);

                // Rejects every element while no SessionManager has been created, and rejects any
                // element whose created_at does not parse.
                if (RequestFilterization.isRequestSuitable(
                        json_data.getString("latlng_asal"),
                        json_data.getString("created_at"))) {

                    ModelRequest item = new ModelRequest();
                    item.username = json_data.getString("user_id");
                    item.notransaksi = json_data.getString("id_transaksi");
                    item.nohp = json_data.getString("no_hp");
                    item.jenis = json_data.getString("jenis_transaksi");
                    item.pemesan = json_data.getString("nama");
                    item.lok1 = json_data.getString("alamat_awal");
                    item.lok2 = json_data.getString("alamat_tujuan");
                    item.jarak = json_data.getString("jarak");
                    item.biaya = json_data.getString("total");
                    data.add(item);
                }
            }

            // A new adapter replaces the old one on each run, so the list shows only this
            // response.
            rvmenu = (RecyclerView) ((Activity) context).findViewById(R.id.request_list);
            mAdapter = new AdapterRequest(context, data);
            rvmenu.setAdapter(mAdapter);
            rvmenu.setLayoutManager(new LinearLayoutManager(context));
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
