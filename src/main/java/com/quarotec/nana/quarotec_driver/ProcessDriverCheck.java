/*
 * Asks the server whether the driver identified by email already holds an active transaction, then
 * routes the UI to match. doInBackground posts {"user": email} and stores the body or the error
 * text in result and message. onPostExecute dismisses the dialog, stops the swipe-refresh spinner
 * and parses the reply. A status of wait opens ActivityCurrentOrder with the transaction details
 * and finishes the current activity, while any other status starts ProcessGetRequest with the same
 * context and email to load the open order list. The context must be an Activity whose layout
 * contains R.id.swiperefresh.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ProcessDriverCheck extends AsyncTask<String, Void, String> {
    private Boolean verbose = false;
    private Context context;
    private boolean result;
    private ProgressDialog loading;
    private String message, email;

    public ProcessDriverCheck(Context context, String email) {
        this.context = context;
        this.email = email;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown until onPostExecute dismisses it, whatever the outcome.
        loading = ProgressDialog.show(context, null, "loading...");
        loading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = "https://ride-service.example/api/driver_check_transaction.php";
        HttpURLConnection conn = null;
        try {
            JSONObject jsData = new JSONObject();
            jsData.put("user", email);
            String jsonData = jsData.toString();

            URL urlcek = new URL(url);
            conn = (HttpURLConnection) urlcek.openConnection();
            // Same timeouts as the other posting tasks: 10 s read, 15 s connect.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestMethod("POST");
            conn.connect();

            OutputStream os = conn.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(jsonData);

            writer.close();
            os.close();

            /**
             * Cek hasil kirim data
             */
            InputStream is = conn.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));

            StringBuilder total = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                total.append(line);
            }

            reader.close();
            is.close();

            result = true;
            // An empty body becomes "", which fails the JSON parse in onPostExecute.
            if (total.toString().isEmpty()) {
                message = "";
            } else {
                message = total.toString();
            }
        } catch (Exception ex) {
            // Reached on any network error or HTTP error status; message is the exception text and
            // may be null.
            result = false;
            message = ex.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        loading.dismiss();
        // Runs before the result check, so the pull-to-refresh spinner stops whether the call
        // succeeded or not; a layout without this view would leave refreshLayout null.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) ((Activity) context).findViewById(R.id.swiperefresh);
        refreshLayout.setRefreshing(false);

        // String.valueOf turns a null message into the text null before it is logged.
        Log.e(this.getClass().getSimpleName(), String.valueOf(message));
        if (result) {
            /**
             * Eksekusi informasi respon dari pengiriman data
             */
            try {
                JSONObject jsData = new JSONObject(message);
                // A missing status key throws JSONException; any status other than wait, not only
                // an explicit negative, leads to the order list.
                if (jsData.getString("status").equals("wait")) {
                    Intent intent = new Intent(context, ActivityCurrentOrder.class);
                    // Every one of these keys must be present; one missing key throws
                    // JSONException, so no activity starts and only the error toast appears. The
                    // extra names match those ProcessReceiveOrder sets, so ActivityCurrentOrder
                    // receives the same eleven extras from either path.
                    intent.putExtra("kode", jsData.getString("id_transaksi"));
                    intent.putExtra("jenis", jsData.getString("jenis_transaksi"));
                    intent.putExtra("nama", jsData.getString("nama_user"));
                    intent.putExtra("alamat1", jsData.getString("alamat1"));
                    intent.putExtra("alamat2", jsData.getString("alamat2"));
                    intent.putExtra("latlng1", jsData.getString("latlng1"));
                    intent.putExtra("latlng2", jsData.getString("latlng2"));
                    intent.putExtra("total", jsData.getString("total"));
                    intent.putExtra("nohp", jsData.getString("nohp"));
                    intent.putExtra("detail", jsData.getString("detail"));
                    intent.putExtra("alamat_wr", jsData.getString("alamat_wr"));
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    // A fresh task is created because an AsyncTask instance can run only once; it
                    // shows its own dialog after this one is gone.
                    new ProcessGetRequest(context, email).execute();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(context, "Json Response Driver Check: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Proses Gagal : " + message, Toast.LENGTH_LONG).show();
        }
    }
}
