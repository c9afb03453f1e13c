/*
 * Shows one accepted order to the driver and lets them act on it until it is finished or
 * cancelled. onCreate reads the order from the launching intent and formats it into the views. It
 * then wires buttons that open maps, the dialer, an item-detail dialog, a cancel task and the
 * Selesai completion task. The value of jenis ("1" to "4") picks which labels, lists and detail
 * text are shown and how the detail extra is parsed. Fields filled in onCreate are read later by
 * the listeners and by Selesai, which posts kode and jenis to the server and returns to
 * ActivityDashboard on success.
 */
package com.quarotec.nana.quarotec_driver;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All order fields are set once in onCreate and only read afterwards, except the cached dialog
 * text and telfon_pengirim, which the jenis 4 branch overwrites.
 */
public class ActivityCurrentOrder extends AppCompatActivity {
    private Button btnmaps,btnmaps2,btncall, btncall2,btndone,btndetailmakanan;
    /**
     * telfon_pengirim starts as nohp; telfon_penerima is assigned only in the jenis 4 branch and
     * stays null otherwise.
     */
    private String kode,jenis,nama,alamat1,alamat2,lat1,lat2,nohp,harga,telfon_pengirim,telfon_penerima,detail;
    private TextView tvalamat1,tvalamat2,tvlat1, tvlat2,tvnohp,label_alamat,tvtotal;
    private TextView label_btncall,label_btncall2;
    private String detail_order;
    /**
     * Holds one styled entry per address from the alamat_wr extra; it is filled only for jenis 2.
     */
    private List<CharSequence> data_alamat = new ArrayList<>();
    private SQLiteDatabase db;
    private String user;
    /**
     * Request code shared by both call buttons when asking for CALL_PHONE.
     */
    private static final int PERMISSION_REQUEST =1;
    /**
     * Endpoint that Selesai posts to when the driver confirms the order is done.
     */
    private static String url = "https://driver-app.example/api/selesaiorder.php";
    /**
     * Built on the first successful tap of the detail button and reused afterwards; null means not
     * built yet.
     */
    private CharSequence shop_detail_message;

    private ListView list_alamat;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_order);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setLogo(R.drawable.logokecil);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

    //        menerima data order dari intent

        detail_order = "";
        // Reads the stored user from MEMBER.DB before the extras are read.
        user = getuser();
        kode = getIntent().getStringExtra("kode");
        detail_order += kode+"\n";
        jenis = getIntent().getStringExtra("jenis");
        // The intent must carry "jenis", since equals is called on it here; a value outside "1" to
        // "4" adds no label line.
        if(jenis.equals("1")){
            detail_order += "GoDriver\n";
        }else if(jenis.equals("2")){
            detail_order += "GoFood\n";
        }else if(jenis.equals("3")){
            detail_order += "GoShop\n";
        }else if(jenis.equals("4")){
            detail_order += "GoSend\n";
        }
        nama = getIntent().getStringExtra("nama");
        // nama is appended without a trailing newline, so it is the last line of the header text.
        detail_order += nama;
        alamat1 = getIntent().getStringExtra("alamat1");
        alamat2 = getIntent().getStringExtra("alamat2");
        lat1 = getIntent().getStringExtra("latlng1");
        lat2 = getIntent().getStringExtra("latlng2");
        harga = getIntent().getStringExtra("total");
        nohp = getIntent().getStringExtra("nohp");
        detail= getIntent().getStringExtra("detail");


        TextView tv_detail_order = (TextView) findViewById(R.id.text_detail);
        tv_detail_order.setText(detail_order);

        tvalamat1 = (TextView) findViewById(R.id.nnn);
        tvalamat2 = (TextView) findViewById(R.id.tvlok2);
        tvlat1 = (TextView) findViewById(R.id.tvlat1);
        tvlat2 = (TextView) findViewById(R.id.tvlat2);
        tvtotal = (TextView) findViewById(R.id.tvtotal);

        tvnohp = (TextView) findViewById(R.id.tvnohp);
        label_alamat = (TextView) findViewById(R.id.label_alamat);
        list_alamat = (ListView) findViewById(R.id.list_alamat);



        // Tapping an address in the jenis 2 list opens a maps app searching for that address text.
        list_alamat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                // toString on the SpannableString drops the styling, so the query is the full
                // entry, including the part after the newline.
                String alamat = list_alamat.getItemAtPosition(position).toString();
                Uri lokasi = Uri.parse("geo:0,0?q=" + alamat);

                Intent mapIntent = new Intent(Intent.ACTION_VIEW, lokasi);
                startActivity(mapIntent);

            }
        });

//        set variabel ke textview
        tvalamat1.setText(alamat1);
        tvalamat2.setText(alamat2);
        tvtotal.setText("Rp. "+harga);
        tvnohp.setText(nohp);
        telfon_pengirim=nohp;
        // Missing coordinates become empty strings so the replace calls below cannot fail on null.
        if(lat1==null){
            lat1="";
        }
        if(lat2==null){
            lat2 = "";
        }

        // Strips the wrapper text from a coordinate, e.g. "lat/lng: (-6.2,106.8)" becomes
        // "-6.2,106.8", which the map buttons later use as the query.
        lat1 = lat1.replace("lat/lng: (","").replace(")","");
        lat2 = lat2.replace("lat/lng: (","").replace(")","");

        tvlat1.setText(lat1);
        tvlat2.setText(lat2);

//      buat button
        btnmaps = (Button) findViewById(R.id.showawal);
        btnmaps2 = (Button) findViewById(R.id.showtujuan);
        btncall  =(Button) findViewById(R.id.btncall);
        btncall2 = (Button) findViewById(R.id.btncall2);


        label_btncall = (TextView) findViewById(R.id.label_btncall);
        label_btncall2 = (TextView) findViewById(R.id.label_btncall2);


        btndone = (Button)findViewById(R.id.btndone);
        btndetailmakanan = (Button) findViewById(R.id.btndetailmakanan);
        shop_detail_message = null;
        btndetailmakanan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message is built only once; if building fails it stays null, so the next tap
                // tries again.
                if(shop_detail_message == null){
                    try {
                        final Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/myriad.ttf");

                        Spanny spanny = new Spanny();

                        // For this button, detail must be a JSON array of items, each with string
                        // fields harga, jumlah, nama_menu and nama_warung.
                        JSONArray pesanan = new JSONArray(detail);
                        int jumlah = 0;
                        for(int i = 0; i < pesanan.length(); i++){
                            JSONObject obj = pesanan.getJSONObject(i);
                            int harga_menu = Integer.parseInt(obj.getString("harga"));
                            int porsi = Integer.parseInt(obj.getString("jumlah"));
                            // Running item total, e.g. harga 15000 with jumlah 2 adds 30000.
                            jumlah += (harga_menu*porsi);

                            String nama_menu = obj.getString("nama_menu") + " (@Rp " + harga_menu +") X " + porsi+" porsi";
                            String nama_warung = "warung : " + obj.getString("nama_warung");

                            spanny.append(nama_menu,new StyleSpan(Typeface.BOLD))
                                    .findAndSpan(nama_menu,() -> new CustomTypefaceSpan(typeface)  )
                                    .append("\n")
                                    .append(nama_warung,new StyleSpan(Typeface.ITALIC))
                                    .findAndSpan(nama_warung,() -> new CustomTypefaceSpan(typeface))
                                    .append("\n\n");
                        }
                        // The remaining part of the order total is shown as the fee, e.g. harga
                        // "40000" minus an item total of 30000 gives 10000.
                        int d = Integer.parseInt(harga.trim()) - jumlah;

                        spanny.append("GoDrive Rp. ").append(String.valueOf(d)).append("\n");
                        shop_detail_message = spanny;

                    } catch (JSONException | NumberFormatException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Load Detail Gagal : " + e.getMessage(), Toast.LENGTH_LONG).show();
                        return;
                    }

                }

                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityCurrentOrder.this);
                // Not cancelable, so only the close button dismisses it.
                alert.setCancelable(false);
                alert.setMessage(shop_detail_message);
                alert.setPositiveButton("close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();

            }
        });

        btncall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL);
                i.setData(Uri.parse("tel:"+telfon_pengirim));

                // CALL_PHONE is requested when missing, but the dial intent starts either way;
                // ACTION_DIAL only opens the dialer with the number filled in.
                if (ActivityCompat.checkSelfPermission(ActivityCurrentOrder.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityCurrentOrder.this,new String[]{Manifest.permission.CALL_PHONE},PERMISSION_REQUEST);
                }
                startActivity(i);
            }
        });


        btncall2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_DIAL);

                // Uses the recipient number, which only the jenis 4 branch sets; that branch is
                // also the only place this button is made visible.
                i.setData(Uri.parse("tel:"+telfon_penerima));

                if (ActivityCompat.checkSelfPermission(ActivityCurrentOrder.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityCurrentOrder.this, new String[]{Manifest.permission.CALL_PHONE},PERMISSION_REQUEST);
                }
                startActivity(i);
            }
        });


        btnmaps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the cleaned coordinate text from the view and passes it as a geo search
                // query.
                Uri lokasi = Uri.parse("geo:0,0?q="+tvlat1.getText().toString());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, lokasi);
                startActivity(mapIntent);

            }
        });

        btnmaps2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri lokasi = Uri.parse("geo:0,0?q="+tvlat2.getText().toString());
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, lokasi);
                startActivity(mapIntent);
            }
        });

        // Completing the order needs a confirmation; "Ya" runs Selesai and "Tidak" just closes the
        // dialog.
        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert = new AlertDialog.Builder(ActivityCurrentOrder.this);
                alert.setCancelable(false);
                alert.setMessage("Anda yakin telah selesai menjalankan order?");
                alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new Selesai().execute();
                    }
                });
                alert.setNeutralButton("Tidak", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });

        findViewById(R.id.btncancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling passes this activity and the order code to ProcessDriverCancel, with
                // no confirmation step.
                new ProcessDriverCancel(ActivityCurrentOrder.this, kode).execute();
            }
        });



        TextView t1 = (TextView)findViewById(R.id.tv);
        TextView t2 = (TextView)findViewById(R.id.textView16);


        TextView t3 = (TextView)findViewById(R.id.label_belanja);
        TextView t4 = (TextView)findViewById(R.id.content_belanja);

        // These default labels stay only when jenis matches none of the branches below.
        t1.setText("Lokasi Awal");
        t2.setText("Lokasi Tujuan");

        // jenis 1 keeps both map buttons and hides the address list and the item-detail button.
        if(jenis.equals("1")){
            t1.setText("Lokasi Jemput");
            t2.setText("Lokasi Antar");
            btnmaps.setText("Lokasi Jemput");
            btnmaps2.setText("Lokasi Antar");
            label_alamat.setVisibility(View.GONE);
            list_alamat.setVisibility(View.GONE);
            btndetailmakanan.setVisibility(View.GONE);
        }else if(jenis.equals("2")){
            // jenis 2 hides the first map button and shows the list of addresses from alamat_wr
            // instead.
            btnmaps.setVisibility(View.GONE);
            t1.setText("Tujuan Antar");
            t2.setText("");
            t2.setVisibility(View.GONE);
            btnmaps2.setText("Tujuan Antar");

            try {
                // alamat_wr must be a JSON object whose values are strings; a parse error leaves
                // the list empty.
                JSONObject jo = new JSONObject(getIntent().getStringExtra("alamat_wr"));
                Iterator x = jo.keys();
                while (x.hasNext()) {
                    String alamat = jo.getString((String) x.next());
                    int len = alamat.length();

                    SpannableString ss = new SpannableString(alamat);

                    // Text after the first newline becomes italic, smaller and grey; with no
                    // newline, indexOf gives -1, so the span starts at 0 and covers the whole
                    // entry.
                    ss.setSpan(new StyleSpan(Typeface.ITALIC),alamat.indexOf("\n") +1,len,0);
                    ss.setSpan(new RelativeSizeSpan(0.7f),alamat.indexOf("\n") +1,len,0);
                    ss.setSpan(new ForegroundColorSpan(Color.GRAY),alamat.indexOf("\n") +1,len,0);

                    data_alamat.add(ss);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The adapter is set only when at least one address was read; otherwise the list is
            // shown with no items.
            if(data_alamat.size() > 0){
                ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_1,android.R.id.text1,data_alamat);
                list_alamat.setAdapter(adapter);
            }

            label_alamat.setVisibility(View.VISIBLE);
            list_alamat.setVisibility(View.VISIBLE);
        }else if(jenis.equals("3")){
            t1.setText("Lokasi Warung");
            t2.setText("Lokasi Tujuan");
            btnmaps.setText("Lokasi Warung");
            btnmaps2.setText("Lokasi Tujuan");
            label_alamat.setVisibility(View.GONE);
            list_alamat.setVisibility(View.GONE);
            btndetailmakanan.setVisibility(View.GONE);
            t3.setVisibility(View.VISIBLE);
            t4.setVisibility(View.VISIBLE);

            try {
                // Here detail is a single JSON object, not the array the detail button expects.
                JSONObject order = new JSONObject(detail);
                int estimasi = Integer.parseInt(order.getString("estimasi_harga"));
                // The fee is the order total minus the estimate, e.g. harga "60000" and
                // estimasi_harga "50000" give 10000.
                int ongkes = Integer.parseInt(harga) - estimasi;
                String b = order.getString("deskripsi_barang") + "\nRp. "+estimasi+"\nOngkos GoDrive\nRp. "+ongkes;

                t4.setText(b);

            } catch (JSONException | NumberFormatException e) {
                // On a parse failure t4 keeps whatever text the layout gives it.
                e.printStackTrace();
            }

        }else if(jenis.equals("4")){
            t1.setText("Lokasi Barang");
            t2.setText("Lokasi Antar");
            btnmaps.setText("Lokasi Barang");
            btnmaps2.setText("Lokasi Antar");
            label_alamat.setVisibility(View.GONE);
            list_alamat.setVisibility(View.GONE);
            btndetailmakanan.setVisibility(View.GONE);

            t3.setVisibility(View.VISIBLE);
            t4.setVisibility(View.VISIBLE);

            // jenis 4 shows the second call button so the driver can reach both sender and
            // recipient.
            label_btncall2.setVisibility(View.VISIBLE);
            btncall2.setVisibility(View.VISIBLE);
            t3.setText("Detail Pengiriman");
            label_btncall.setText("PENGIRIM");

            try {
                JSONObject order = new JSONObject(detail);
                // The whole order total is shown as the fee for this jenis.
                int ongkes = Integer.parseInt(harga);
                telfon_penerima = order.getString("telfon_penerima");
                // Replaces the nohp number, so the first call button dials the sender named in
                // detail.
                telfon_pengirim = order.getString("telfon_pengirim");
                String b = order.getString("deskripsi_barang") + "\nPengirim :\n"+ order.getString("nama_pengirim") +" ("+order.getString("telfon_pengirim")+ ")"+"\nPenerima :\n" + order.getString("nama_penerima") +" ("+order.getString("telfon_penerima")+ ")"+"\nOngkos GoDrive\nRp. "+ongkes;

                t4.setText(b);

            } catch (JSONException | NumberFormatException e) {
                // If parsing fails before these assignments, telfon_penerima stays null and
                // telfon_pengirim keeps nohp.
                e.printStackTrace();
            }

        }


    }

    // reads the stored user from the local database
    public String getuser(){
        String user = null;
        // Creates the admin table on first use, so the query below finds an empty table instead of
        // failing.
        db = openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");

        Cursor C = db.rawQuery("SELECT user from admin", null);
        if (C != null) {
            if (C.getCount() > 0) {
                C.moveToFirst();
                // Walks every row and keeps the last value, so with several rows the last one read
                // wins.
                do {
                    user = C.getString(0);
                } while (C.moveToNext());
            }
        }
        C.close();
        db.close();

        // Null when the table has no rows.
        return user;
    }

//    override fungsi back
    @Override
    public void onBackPressed(){
    }

    /**
     * Sends the completion request; the dialog opens in onPreExecute and is closed by the queue
     * listener, not by this task.
     */
    public class Selesai extends AsyncTask<String,String,String>{

        /**
         * Shared between onPreExecute and the request-finished listener that dismisses it.
         */
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(ActivityCurrentOrder.this);
            pd.setIndeterminate(false);
            pd.setMessage("proses registrasi..");
            pd.setCancelable(true);
            pd.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Volley delivers these callbacks on the main thread, so they can show dialogs and
            // toasts directly; only a trimmed body of exactly "success" counts as done.
            StringRequest req = new StringRequest(Request.Method.POST, url, response -> {
                if(response.trim().equals("success")){

                    AlertDialog.Builder alert = new AlertDialog.Builder(ActivityCurrentOrder.this);
                    alert.setCancelable(false);
                    alert.setMessage("Terima kasih telah bekerja sama dengan kami");
                    // "Ya" opens the dashboard and finishes this activity, which is the only exit
                    // besides the dashboard flow, because back presses are ignored.
                    alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(ActivityCurrentOrder.this, ActivityDashboard.class);
                            startActivity(i);
                            finish();
                        }
                    });
                    alert.create().show();

                }else{
                    // Any other response body shows this toast and leaves the driver on this
                    // screen.
                    Toast.makeText(getApplicationContext(),"gagal register",Toast.LENGTH_LONG).show();
                }
                
            },error -> Toast.makeText(getApplicationContext(),"error",Toast.LENGTH_LONG).show()){
                @Override
                protected Map<String,String> getParams()throws com.android.volley.AuthFailureError{
                    Map<String,String> params = new HashMap<>();
                    params.put("kode",kode);
                    params.put("jenis",jenis);

                    return params;
                }
            };

            // A new queue is created for each completion attempt, using VolleyOkHttp3Stack as its
            // network layer.
            RequestQueue requestQueue = Volley.newRequestQueue(ActivityCurrentOrder.this,new VolleyOkHttp3Stack());
            // Runs after the request finishes, whether it succeeded or failed, closing the
            // progress dialog and stopping this one-off queue.
            requestQueue.addRequestFinishedListener(request -> {
                pd.dismiss();
                requestQueue.stop();
            });
            requestQueue.add(req);


            // Returns at once, before any response; the result is not used, and all outcome
            // handling happens in the Volley callbacks.
            return null;
        }
    }

}
