/*
 * A RecyclerView adapter that lists ModelHistory entries, binding each into an adapter_history row
 * with date, total and status text. The date view uses the bundled Myriad font, loaded from assets
 * inside onBindViewHolder on each bind. The list given to the constructor is read directly by
 * position, so its size sets the row count.
 */
package com.quarotec.nana.quarotec_driver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AdapterHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private LayoutInflater inflater;
    /**
     * Empty until the constructor replaces it with the caller's list.
     */
    List<ModelHistory> data= Collections.emptyList();
    ModelHistory current;
    int currentPos=0;
    SQLiteDatabase db;
    private Context context;
    private String url;
    String kodetrans;
    ArrayList<HashMap<String, String>> MyArrList;

    public AdapterHistory (Context context, List<ModelHistory> data){
        this.context = context;
        inflater= LayoutInflater.from(context);
        this.data= data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.adapter_history, parent, false);
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder= (MyHolder) holder;
        ModelHistory current= data.get(position);
        myHolder.txttanggal.setText(current.tanggal);
        String fontpath = "fonts/myriad.ttf";
        // createFromAsset runs on every bind, so a new Typeface is created each time a row is
        // bound.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), fontpath);
        myHolder.txttanggal.setTypeface(tf);
        // Total and status keep the layout's own font; only the date gets the custom one.
        myHolder.txttotal.setText(current.total);
        myHolder.txtstatus.setText(current.ket_status);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }


    /**
     * Holds the three row views, found once per inflated layout.
     */
    class MyHolder extends RecyclerView.ViewHolder {
        TextView txttanggal,txttotal;
        TextView txtstatus;
        public MyHolder(View itemView) {
            super(itemView);
            txttanggal= (TextView) itemView.findViewById(R.id.tvtanggal);
            txttotal=(TextView) itemView.findViewById(R.id.tv_total);
            txtstatus=(TextView) itemView.findViewById(R.id.tvstatus);
        }
    }

}
