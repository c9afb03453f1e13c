/*
 * A tab that shows history. It inflates history_fragment and starts ProcessCheckHistory with the
 * host activity and the user stored in the admin table of MEMBER.DB. The load runs when the
 * refresh button is pressed, when the view is first created while the tab is visible, and again
 * each time the tab becomes visible. getuser opens the database, makes sure the table exists,
 * reads it, and closes it on every call.
 */
package com.quarotec.nana.quarotec_driver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class FragmentHistory extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    RecyclerView rvmenu;
    private AdapterHistory mAdapter;
    private Button history_refresh;
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 15000;
    String user;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.history_fragment, container, false);
        history_refresh = (Button) v.findViewById(R.id.history_refresh);
        history_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh user lookup runs on each press, so a changed stored user is picked up.
                new ProcessCheckHistory(getActivity(), getuser()).execute();
            }
        });
        // A view restored from saved state skips this initial load.
        if (getUserVisibleHint() && savedInstanceState == null) {
            new ProcessCheckHistory(getActivity(), getuser()).execute();
        }
        return v;
    }

    SQLiteDatabase db;

    /**
     * The load runs each time this tab becomes visible. A hint that arrives before a new tab is
     * attached leaves the load to onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
            new ProcessCheckHistory(getActivity(), getuser()).execute();
        }
    }

    public String getuser() {
        String tes = null;
        // getActivity() must be attached here; both callers check for or run inside an attached
        // fragment.
        db = getActivity().openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        Cursor c = db.rawQuery("SELECT user from admin", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    // The last row read wins, so this returns the final stored user, or null for
                    // an empty table.
                    tes = c.getString(0);
                } while (c.moveToNext());
            }
        }
        c.close();
        db.close();
        return tes;
    }
}
