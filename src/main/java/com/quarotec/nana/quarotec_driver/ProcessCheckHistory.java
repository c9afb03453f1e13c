/*
 * Loads the driver's order history in an AsyncTask. A non-cancellable progress dialog opens on the
 * UI thread, then doInBackground GETs gethistory.php with the user as a query parameter.
 * onPostExecute parses the reply as a JSON array into ModelHistory rows for the history_list
 * RecyclerView. The background step returns either the body or a status or exception text as the
 * same String, so those texts reach the parser and end in a toast. The context must be an Activity
 * that holds history_list.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mengambil riwayat order driver
 */
public class ProcessCheckHistory extends AsyncTask<String, String, String> {
    private final Context context;
    private final String user;
    /**
     * Shown in onPreExecute and dismissed first thing in onPostExecute. The user cannot cancel it,
     * so it stays until the task returns.
     */
    ProgressDialog pdLoading;

    public ProcessCheckHistory(Context context, String email) {
        this.context = context;
        this.user = email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pdLoading = new ProgressDialog(context);
        pdLoading.setMessage("Riwayat Order...");
        pdLoading.setCancelable(false);
        pdLoading.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://ride-service.example/api/gethistory.php?user="
                    + URLEncoder.encode(String.valueOf(user), "UTF-8"));
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(FragmentHistory.READ_TIMEOUT);
            conn.setConnectTimeout(FragmentHistory.CONNECTION_TIMEOUT);
            // getResponseCode sends the request. Any status other than 200 returns the marker text
            // "unsuccessful", which onPostExecute cannot parse as an array.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "unsuccessful";
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                result.append(line);
            }
            return result.toString();
        } catch (IOException e) {
            // Returns the exception's text in place of a body; the finally block still
            // disconnects.
            return e.toString();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        pdLoading.dismiss();
        List<ModelHistory> data = new ArrayList<>();
        try {
            // Throws for any result that is not a JSON array, including the marker and exception
            // texts. Every element needs tanggal, total and ket_status, or the whole list is
            // dropped and a toast shows instead.
            JSONArray jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json_data = jArray.getJSONObject(i);
                ModelHistory item = new ModelHistory();
                item.tanggal = json_data.getString("tanggal");
                item.total = json_data.getString("total");
                item.ket_status = json_data.getString("ket_status");
                data.add(item);
            }
            // Looks up the list among the activity's views, not a fragment's, so the cast needs an
            // Activity context.
            RecyclerView rvhistory = (RecyclerView) ((Activity) context).findViewById(R.id.history_list);
            rvhistory.setAdapter(new AdapterHistory(context, data));
            rvhistory.setLayoutManager(new LinearLayoutManager(context));
        } catch (Exception e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        }
    }
}
