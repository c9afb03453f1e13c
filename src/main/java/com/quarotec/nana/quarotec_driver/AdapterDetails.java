/*
 * A RecyclerView adapter that shows a list of ModelDetails, one adapter_details row each with
 * stall, menu and total text. The caller owns the list passed to the constructor. getItemCount and
 * onBindViewHolder read it by position, so changes to it appear only after a notify call on the
 * adapter.
 */
package com.quarotec.nana.quarotec_driver;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdapterDetails extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Replaced by the constructor argument, so the initial ArrayList is discarded.
     */
    List<ModelDetails> data = new ArrayList<>();
    SQLiteDatabase db;

    public AdapterDetails(Context context, List<ModelDetails> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= inflater.inflate(R.layout.adapter_details, parent, false);
        // Each holder looks up its three TextViews once, so later binds skip findViewById.
        MyHolder holder = new MyHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder= (MyHolder) holder;
        ModelDetails current= data.get(position);
        // Logs the stall and menu text at error level on every bind.
        Log.e(this.getClass().getSimpleName(),current.warung+current.menu);
        myHolder.txtwarung.setText(current.warung);
        myHolder.txtmenu.setText(current.menu);
        myHolder.txttotal.setText(current.total);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyHolder extends RecyclerView.ViewHolder  {
        TextView txtwarung,txtmenu, txttotal;
        public MyHolder(View itemView) {
            super(itemView);
            txtwarung = (TextView) itemView.findViewById(R.id.warung);
            txtmenu =(TextView) itemView.findViewById(R.id.menu);
            txttotal =(TextView) itemView.findViewById(R.id.total);
        }
    }

}
