/*
 * Shows one order's details. onCreate reads the kode and jenis extras, applies the bundled font to
 * the fixed TextViews and starts DetailOrderRequest. That task fetches the order JSON off the main
 * thread and keeps its text in message and an outcome flag in error. onPostExecute then runs on
 * the main thread, fills the fixed fields and, for jenis 3 and 2, appends per-item rows to
 * container_detail through addDetailEntry. kode and jenis must be set before the task runs,
 * because doInBackground reads them from the enclosing activity.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ActivityDetailOrder extends Activity {

    private static final String TAG = ActivityDetailOrder.class.getSimpleName();

    /**
     * Intent extras. jenis picks which detail rows onPostExecute builds: "2" gives an item list,
     * "3" a single goods entry, and "1" or "4" nothing extra.
     */
    private String kode, jenis;
    private String url;
    /**
     * Formatted copies of the response values, assigned in onPostExecute just before they are
     * shown.
     */
    private String pemesan, lok1,lok2,jarak,total;
    private TextView tvnot,tvlok1, tvlok2,tvpemesan, tvtotal , tvjarak;
    private LinearLayoutCompat detailContainer;
    private Typeface customFont;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);

        kode = getIntent().getStringExtra("kode");
        jenis = getIntent().getStringExtra("jenis");

        // Loaded once and reused by the fixed TextViews here and by every bold row that
        // addDetailEntry creates.
        customFont = Typeface.createFromAsset(this.getAssets(), "fonts/myriad.ttf");

        tvnot = (TextView) findViewById(R.id.tvnot);
        tvlok1 = (TextView) findViewById(R.id.tvvvv);
        tvlok2 = (TextView) findViewById(R.id.tvlok2);
        tvpemesan = (TextView)findViewById(R.id.tvpemesan);
        tvjarak = (TextView)findViewById(R.id.tvjarak);
        tvtotal = (TextView) findViewById(R.id.tvharga);

        // Made visible only for jenis 2 or 3; addDetailEntry appends its rows here.
        detailContainer = (LinearLayoutCompat) findViewById(R.id.container_detail);

        tvnot.setTypeface(customFont);
        tvpemesan.setTypeface(customFont);
        tvlok1.setTypeface(customFont);
        tvlok2.setTypeface(customFont);
        tvtotal.setTypeface(customFont);
        tvjarak.setTypeface(customFont);

        // The application context is used only for the dp conversion in the constructor; the
        // dialog and toasts reach the activity through ActivityDetailOrder.this.
        new DetailOrderRequest(this.getApplicationContext()).execute();
    }

    /**
     * A non-static inner task, so it reads kode, jenis, customFont and the views of the enclosing
     * activity directly. execute is called without arguments.
     */
    private class DetailOrderRequest extends AsyncTask<String, Void, String> {
        private ProgressDialog loading;
        /**
         * True once the fetched JSON has been turned into text in message. False when that step
         * threw, and message then holds the exception text.
         */
        private Boolean error;
        private String message;
        /**
         * One LayoutParams object shared by every bold entry, carrying the 10dp top margin.
         */
        private LinearLayoutCompat.LayoutParams defaultEntryParam;

        public DetailOrderRequest(Context context) {
            // shared entry parameter for many entries
            defaultEntryParam = new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // add margin top 10DP
            defaultEntryParam.setMargins(
                    0,
                    dpToPx(10,context),
                    0,
                    0);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Covers the screen until onPostExecute dismisses it; touches outside the dialog do
            // not close it.
            loading = ProgressDialog.show(ActivityDetailOrder.this, null, "loading details...");
            loading.setCanceledOnTouchOutside(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONParser jParser = new JSONParser();
            // Both values are URL-encoded, so spaces or & in them cannot break the query string.
            String urld = "https://ride-service.example/api/getdetail_pesanan.php"+"?kode="+encodeParam(kode)+"&jenis="+encodeParam(jenis);
            JSONObject json = jParser.getJSONFromUrl(urld);
            try {
                // Set before toString, so a throw (for example a NullPointerException on a null
                // result) falls to the catch and flips the flag to false.
                error = true;
                message = json.toString();
            } catch (Exception e) {
                error = false;
                message = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loading.dismiss();
            // Three outcomes: parsed data, an empty body, or the text of a failed fetch.
            if (error) {
                if (!message.trim().isEmpty()) {
                    try {
                        // Re-parses the text built in doInBackground. getString throws
                        // JSONException for a missing key, which lands in the catch below before
                        // any view is updated.
                        JSONObject data = new JSONObject(message);

                        pemesan = data.getString("user_id");
                        lok1 = data.getString("alamat1");
                        lok2 = data.getString("alamat2");
                        jarak = data.getString("jarak") + " km";
                        total = "Total: Rp. " + data.getString("total");

                        tvnot.setText(kode);
                        tvpemesan.setText(pemesan);
                        tvlok1.setText(lok1);
                        tvlok2.setText(lok2);
                        tvjarak.setText(jarak);
                        tvtotal.setText(total);

                        // Detail rows differ per order type; a jenis without a case adds nothing.
                        switch (jenis) {
                            case "1":
                                break;

                            case "3":
                                detailContainer.setVisibility(View.VISIBLE);
                                JSONObject detail = data.getJSONObject("detail");
                                // estimasi_harga must be an integer string; a decimal or empty
                                // value throws NumberFormatException, which the catch below
                                // handles.
                                int hargabuy = Integer.parseInt(detail.getString("estimasi_harga"));
                                String deskripsi = "Barang pesanan: " + detail.getString("deskripsi_barang");
                                String harga = "Estimasi harga: Rp." + hargabuy;
                                addDetailEntry(detailContainer, deskripsi, harga);
                                // The fee is total minus the goods estimate, using only the first
                                // space-separated token of total: total 50000 with estimate 35000
                                // gives GoDrive Rp. 15000.
                                int ongkos = Integer.parseInt(data.getString("total").split(" ")[0]);
                                ongkos = ongkos - hargabuy;
                                addDetailEntry(detailContainer, "GoDrive Rp. " + String.valueOf(ongkos), null);

                                break;
                            case "2":
                                // show order element container
                                detailContainer.setVisibility(View.VISIBLE);
                                // extract array of object from "detail"
                                JSONArray details = data.getJSONArray("detail");
                                int totalharga = 0;

                                // Each menu item adds a bold name, price and quantity line plus an
                                // italic stall line, and adds price times count to totalharga.
                                for (int i = 0; i < details.length(); i++) {

                                    JSONObject item = details.getJSONObject(i);
                                    int itemPrice = Integer.parseInt(item.getString("harga"));
                                    int itemCount = Integer.parseInt(item.getString("jumlah"));
                                    // For example, items at 10000 x 2 and 5000 x 1 sum to 25000.
                                    totalharga = totalharga + itemPrice * itemCount;
                                    String livedata = item.getString("nama_menu") + " (@Rp " + itemPrice + ") X " + itemCount + " porsi";
                                    String livedata2 = "warung : " + item.getString("nama_warung");
                                    addDetailEntry(detailContainer, livedata, livedata2);

                                }
                                // Same fee rule as jenis 3: with total 37000 and the 25000 above,
                                // the row reads GoDrive Rp. 12000.
                                int ongkos2 = Integer.parseInt(data.getString("total").split(" ")[0]);
                                ongkos2 = ongkos2 - totalharga;
                                addDetailEntry(detailContainer, "GoDrive Rp. " + String.valueOf(ongkos2), null);

                                break;
                            case "4":
                                break;
                        }

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Load Detail Gagal : " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(getApplicationContext(), "Load Detail Gagal, Return Kosong!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Proses Gagal : " + message, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Either label may be null to skip its row. label1 becomes a 19sp bold line in the custom
         * font; label2 becomes an italic line in the default font with default layout params.
         */
        private void addDetailEntry(ViewGroup parentContainer, String label1, String label2) {
            if (label1 != null) {
                TextView detail = new TextView(parentContainer.getContext());
                detail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
                detail.setTypeface(customFont, Typeface.BOLD);
                detail.setText(label1);

                parentContainer.addView(detail);
                // Set after addView, so it replaces the default params that addView assigned and
                // gives each bold row its 10dp top margin.
                detail.setLayoutParams(defaultEntryParam);
            }

            if (label2 != null) {
                TextView detail = new TextView(parentContainer.getContext());
                detail.setText(label2);
                detail.setTypeface(null, Typeface.ITALIC);

                parentContainer.addView(detail);
            }
        }

        /**
         * String.valueOf turns a null extra into the text null before encoding. Java guarantees
         * UTF-8 support, so the IllegalStateException is not expected to fire.
         */
        private String encodeParam(String value) {
            try {
                return URLEncoder.encode(String.valueOf(value), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        /**
         * For example, 10dp at density 2.0 gives 20 px; the cast truncates any fraction.
         */
        private int dpToPx(float dip, Context context) {
            // convert the dp to pixel, based on the screen's display metrics
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
        }
    }

}
