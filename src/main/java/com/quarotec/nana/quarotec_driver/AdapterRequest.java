/*
 * Binds a list of ModelRequest items to cards from the adapter_request layout, each card showing
 * the item's nohp, pemesan, lok1, lok2 and biaya fields in a font loaded from assets. On each
 * card, the call button opens the dialer on the shown number. The detail button opens
 * ActivityDetailOrder for that item. The terima button asks for confirmation and then runs
 * ProcessReceiveOrder with the item's notransaksi and jenis and the user that getuser reads from
 * the admin table of the local MEMBER.DB database. The nested Get task downloads a JSON array from
 * the url field through getJSONUrl on a worker thread and lists its records in a dialog.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdapterRequest extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * Keeps a reference to the caller's list rather than a copy, so binding and getItemCount read
     * whatever that list holds at the time; a null list makes getItemCount throw.
     */
    public AdapterRequest(Context c, List<ModelRequest> list){
        context = c;
        inflater = LayoutInflater.from(context);
        this.data = list;
    }

    private LayoutInflater inflater;
    /**
     * Starts as an empty list so the field is never null before the constructor assigns it.
     */
    List<ModelRequest> data = Collections.emptyList();
    int currentPos = 0;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching to the parent, because RecyclerView adds the view
        // itself.
        View view = inflater.inflate(R.layout.adapter_request, parent, false);
        MyHolder holder = new MyHolder(view);

        return holder;
    }

    SQLiteDatabase db;
    ModelRequest current;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyHolder myHolder = (MyHolder) holder;
        // This final local shadows the current field, and each listener below captures it, so
        // every card's buttons act on the item that card was bound to, not on the last one bound.
        final ModelRequest current = data.get(position);

        // The font is loaded from assets again on every bind.
        final Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/myriad.ttf");
        myHolder.txtnohp.setText(current.nohp);
        myHolder.txtnohp.setTypeface(tf);
        myHolder.txtpemesan.setText(current.pemesan);
        myHolder.txtpemesan.setTypeface(tf);
        // The "-" placeholder is written back into the model itself, so the item keeps it after
        // the card is recycled; a null lok1 would throw here.
        if (current.lok1.isEmpty()) {
            current.lok1 = "-";
        }
        myHolder.txtlok1.setText(current.lok1);
        myHolder.txtlok1.setTypeface(tf);
        myHolder.txtlok2.setText(current.lok2);
        myHolder.txtlok2.setTypeface(tf);
        // The cost is shown as a prefix plus the raw string, so a biaya of "15000" displays as
        // "Rp. 15000".
        myHolder.txtkmbiaya.setText("Rp. " + current.biaya);
        myHolder.txtkmbiaya.setTypeface(tf);

        myHolder.call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent( Intent.ACTION_DIAL);
                // The number comes from the card's text view, which holds current.nohp as bound
                // above.
                intent.setData(Uri.parse("tel:" + myHolder.txtnohp.getText().toString()));
                // ACTION_DIAL only opens the dialer and needs no permission; a missing CALL_PHONE
                // is still requested.
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Casting assumes the adapter was built with an Activity context; otherwise
                    // this throws whenever the permission is missing. The request is asynchronous
                    // and does not stop the dialer from opening on the next line.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSION_REQUEST);
                }
                context.startActivity(intent);
            }
        });

        myHolder.terima.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert=new AlertDialog.Builder(context);
                // The dialog cannot be dismissed with back or an outside touch, so only Ya or
                // Batal close it.
                alert.setCancelable(false);
                alert.setMessage("Anda yakin menerima order ini?");
                alert.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getuser reads the database on the main thread at click time and returns
                        // null when no user is stored, and that null is then passed on to the
                        // task.
                        new ProcessReceiveOrder(context,current.notransaksi,current.jenis,getuser()).execute();
                    }
                });
                alert.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.create().show();
            }
        });
        myHolder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent detail = new Intent(context,ActivityDetailOrder.class);
                // ActivityDetailOrder receives the item under the keys "kode" and "jenis".
                detail.putExtra("kode", current.notransaksi);
                detail.putExtra("jenis", current.jenis);
                context.startActivity(detail);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    ArrayList<HashMap<String, String>> MyArrList;

    private Context context;
    /**
     * Request code sent with the CALL_PHONE request; the grant result comes back to the hosting
     * activity's callback with this value.
     */
    private static final int PERMISSION_REQUEST = 1;
    String kodetrans;
    private String url;
    private Button call;
    private Button sms;

    /**
     * Looks up each card's views by id once, when the card is created, so binding only sets text
     * and listeners.
     */
    class MyHolder extends RecyclerView.ViewHolder {

        TextView txtnohp;
        Button detail, call, sms, terima;
        TextView txtpemesan, txtlok1, txtlok2, txtkmbiaya;

        public MyHolder(View itemView) {
            super(itemView);
            txtnohp = (TextView) itemView.findViewById(R.id.tvnohp);
            detail = (Button) itemView.findViewById(R.id.btndtl);
            call = (Button) itemView.findViewById(R.id.btncall);
            sms = (Button) itemView.findViewById(R.id.btnsms);
            terima = (Button) itemView.findViewById(R.id.btnterima);
            txtpemesan = (TextView) itemView.findViewById(R.id.tvpemesan);
            txtlok1 = (TextView) itemView.findViewById(R.id.tvlok1);
            txtlok2 = (TextView) itemView.findViewById(R.id.tvlok2);
            txtkmbiaya = (TextView) itemView.findViewById(R.id.tvkmbiaya);
        }
    }

    /**
     * Opens or creates the database and makes sure the admin table exists, leaving the handle open
     * in db.
     */
    protected void opendb() {
        db = context.openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
    }

    /**
     * Returns the user stored in the last row of the admin table, or null when the table is empty.
     * The table is created first so the query cannot fail on a fresh install. The cursor and
     * database are closed before it returns.
     */
    public String getuser() {
        String tes = null;
        db = context.openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        Cursor c = db.rawQuery("SELECT user from admin", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // Each row overwrites tes, so with rows "a" then "b" the method returns "b".
                    tes = c.getString(0);
                } while (c.moveToNext());
            }
        }
        c.close();
        db.close();
        return tes;
    }

    /**
     * onPreExecute shows a progress dialog on the main thread, doInBackground fills MyArrList off
     * it, and onPostExecute dismisses the progress dialog and shows the list.
     */
    public class Get extends AsyncTask<String, String, String> {
        ArrayList<HashMap<String, String>> contactList = new ArrayList<HashMap<String, String>>();
        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(context);
            pDialog.setMessage("Please Wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            JSONParser jsonParser = new JSONParser();
            jsonParser.getJSONFromUrl(url);
            // On a fetch or parse failure the list stays empty.
            MyArrList = new ArrayList<HashMap<String, String>>();
            try {
                // Each object must carry all seven keys. A missing key makes getString throw,
                // which ends the loop but keeps the rows already added.
                JSONArray json = new JSONArray(getJSONUrl(url));
                for (int i = 0; i < json.length(); i++) {
                    JSONObject obj = json.getJSONObject(i);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("id_transaksi", obj.getString("id_transaksi"));
                    map.put("user_id", obj.getString("user_id"));
                    map.put("alamat_asal", obj.getString("alamat_asal"));
                    map.put("alamat_tujuan", obj.getString("alamat_tujuan"));
                    map.put("jarak", obj.getString("jarak"));
                    map.put("harga", obj.getString("harga"));
                    map.put("no_hp", obj.getString("no_hp"));
                    MyArrList.add(map);
                }

            } catch (Exception e) {
                Log.e("erro", "tidak bisa ambil data 1");
            }
            // The task returns no result; onPostExecute reads MyArrList instead.
            return null;
        }

        @Override
        protected void onPostExecute(String ss) {
            super.onPostExecute(ss);
            pDialog.dismiss();

            AlertDialog.Builder alert = new AlertDialog.Builder(context);
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            final View popup = layoutInflater.inflate(R.layout.dialog_detail_layout, null);
            alert.setView(popup);

            TextView tvnot = (TextView) popup.findViewById(R.id.tvnot);
            ListView listView = (ListView) popup.findViewById(R.id.listdetail);

            // Keys and view ids pair up by position, so id_transaksi goes to tvnot, user_id to
            // tvpemesan, alamat_asal to tvvvv, alamat_tujuan to tvlok2, jarak to tvjarak and harga
            // to tvharga.
            ListAdapter adapter1 = new SimpleAdapter(context, MyArrList,
                    R.layout.activity_detail_order,
                    new String[]{"id_transaksi", "user_id", "alamat_asal",
                            "alamat_tujuan", "jarak", "harga"}, new int[]{
                    R.id.tvnot, R.id.tvpemesan, R.id.tvvvv,
                    R.id.tvlok2, R.id.tvjarak, R.id.tvharga});

            listView.setAdapter(adapter1);
            // The listener body is empty; AlertDialog closes itself when the button is pressed.
            alert.setNegativeButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alert.create().show();
        }
    }

    /**
     * A blocking HTTP GET, so it must be called off the main thread. It returns the body as one
     * string, or an empty string on a non-200 status; on an I/O error it returns whatever was read
     * before the error.
     */
    public String getJSONUrl(String url) {
        StringBuilder str = new StringBuilder();
        HttpClient client = new DefaultHttpClient();
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = client.execute(httpGet);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200) {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line body is joined into one line,
                    // which JSON parsing tolerates.
                    str.append(line);
                }
                reader.close();
            } else {
                Log.e("Log", "Failed to download file..");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return str.toString();
    }
}
