/*
 * Sends a cancel request for one transaction and reacts to the server's reply on the UI thread.
 * onPreExecute shows a modal progress dialog. doInBackground posts {"id": idx} as JSON and leaves
 * the outcome in the result and message fields. onPostExecute reads those fields, dismisses the
 * dialog and either opens ActivityDashboard or shows a toast. The context is cast to Activity, so
 * the task must be started from one, and getuser separately reads the local MEMBER.DB database.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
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

public class ProcessDriverCancel extends AsyncTask<String, Void, String> {
    private Context context;
    /**
     * Set on the background thread and read in onPostExecute: result tells whether the HTTP
     * exchange finished, and message holds either the response body or the exception text.
     */
    private boolean result;
    private ProgressDialog loading;
    private String message, idx;
    private SQLiteDatabase db;

    public ProcessDriverCancel(Context context, String idx) {
        this.context = context;
        this.idx = idx;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Created here and dismissed in onPostExecute; touching outside the dialog does not close
        // it.
        loading = ProgressDialog.show(context, "Cancel Transaksi", "loading...");
        loading.setCanceledOnTouchOutside(false);
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = "https://ride-service.example/api/process_cancel_transaction.php";
        HttpURLConnection conn = null;
        try {
            JSONObject jsData = new JSONObject();
            jsData.put("id", idx);
            String jsonData = jsData.toString();

            URL urlcek = new URL(url);
            conn = (HttpURLConnection) urlcek.openConnection();
            // Read timeout 10 s, connect timeout 15 s, both in milliseconds; exceeding either
            // throws and lands in the catch block.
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

            // Closing the writer flushes the JSON body to the server, and this must happen before
            // getInputStream asks for the response.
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
            Log.e(this.getClass().getSimpleName(), total.toString());
            // An empty body leaves message as "", which the JSON parse in onPostExecute rejects,
            // so the user sees the JSON error toast.
            if (total.toString().isEmpty()) {
                message = "";
            } else {
                message = total.toString();
            }
        } catch (Exception ex) {
            // Any failure ends here, including an HTTP error status that makes getInputStream
            // throw; message may be null if the exception carries no text.
            result = false;
            message = ex.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // The return value is unused; the outcome travels through the result and message fields.
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        loading.dismiss();
        if (result) {
            /**
             * Eksekusi informasi respon dari pengiriman data
             */
            try {
                Log.e(this.getClass().getSimpleName(), message);
                JSONObject jsData = new JSONObject(message);
                // A missing status key throws JSONException and falls to the catch below; any
                // value other than success shows the server's message.
                if (jsData.getString("status").equals("success")) {
                    Intent intent = new Intent(context, ActivityDashboard.class);
                    context.startActivity(intent);
                    ((Activity) context).finish();
                } else {
                    Toast.makeText(context, "Proses Cancel Gagal!" + " " + jsData.getString("message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(context, "Json Response Cancel: " + e.toString(), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, "Proses Gagal : " + message, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Mengambil user terakhir yang tersimpan di tabel admin
     */
    public String getuser() {
        // Each row overwrites result, so the user from the last row read is returned, or null when
        // the table is empty.
        String result = null;
        db = context.openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        // Creates the table on a fresh database so the query below has a table to select from.
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        Cursor c = db.rawQuery("SELECT user from admin", null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            do {
                result = c.getString(0);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return result;
    }
}
