/*
 * A data-bound screen where a driver switches availability on and off. The on and off buttons call
 * toggleDriver, which sends the user and a "ya" or "tidak" flag through RequestManager.toggle.
 * Only a "success" reply passes the new status to driverStatus and saves it in SessionManager.
 * driverStatus swaps the buttons, shows or hides the request list, enables swipe refresh and sends
 * a "start" or "stop" action to LocationUpdateService. While the tab is visible, onResume runs
 * ProcessDriverCheck and restarts the service if the saved status is on and the service is not
 * running in the foreground.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quarotec.nana.quarotec_driver.databinding.ActivityRequestBinding;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

public class FragmentRequest extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * One intent is reused for both commands; its action is set just before each startService
     * call.
     */
    private Intent service;
    private ActivityRequestBinding binding;
    private SessionManager session;
    private RequestManager request;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = DataBindingUtil.inflate(inflater, R.layout.activity_request, container, false);
        // Swipe refresh stays disabled until driverStatus turns the driver on.
        binding.swiperefresh.setEnabled(false);
        binding.swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new ProcessDriverCheck(getActivity(), getuser()).execute();
            }
        });
        binding.btnon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDriver(true);
            }
        });

        binding.btnoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDriver(false);
            }
        });
        service = new Intent(getContext(), LocationUpdateService.class);// membuat sebuah object intent untuk menjalan kan class LocationUpdateService
        session = new SessionManager(getContext());
        // service and binding must be set before this call, because driverStatus uses both.
        driverStatus(session.getDriverStatus());
        return binding.getRoot();
    }


    /**
     * status is unboxed by the comparison below, so a null Boolean would throw.
     */
    private void driverStatus(Boolean status) {

        if (status == true) {
            // A start is skipped only when the service is already in the foreground, so a running
            // background instance still receives "start".
            if (isLocationUpdateRunning(getContext(), LocationUpdateService.class) == false) {
                service.setAction("start");
                getContext().startService(service);
            }
            binding.btnon.setVisibility(View.GONE);
            binding.btnoff.setVisibility(View.VISIBLE);
            binding.requestList.setVisibility(View.VISIBLE);
            binding.swiperefresh.setEnabled(true);
        } else {
            // Stopping is sent as a "stop" action through startService, even when the service is
            // not running.
            service.setAction("stop");
            getContext().startService(service);
            binding.btnon.setVisibility(View.VISIBLE);
            binding.btnoff.setVisibility(View.GONE);
            binding.requestList.setVisibility(View.GONE);
            binding.swiperefresh.setEnabled(false);
        }

    }

    /**
     * Returns true only when a running service's class name matches and it is in the foreground; a
     * matching service that is not in the foreground counts as not running.
     */
    public static boolean isLocationUpdateRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                if (service.foreground) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // A tab that is switched to after it has resumed gets no onResume call of its own, so
            // the refresh is triggered here.
            if (isResumed()) { // fragment be visible then status is "resume"
                onResume();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Off-screen tabs skip the check, so only the visible tab hits the network.
        if (!getUserVisibleHint()) {
            return;
        }

        new ProcessDriverCheck(getActivity(), getuser()).execute();

        // Brings the service back when the saved status is on but the service is not running in
        // the foreground.
        if (session.getDriverStatus() && isLocationUpdateRunning(getContext(), LocationUpdateService.class) == false) {
            service.setAction("start");
            getContext().startService(service);
        }
    }

    private SQLiteDatabase db;

    public String getuser() {
        String tes = null;
        db = getActivity().openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        Cursor c = db.rawQuery("SELECT user from admin", null);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    tes = c.getString(0);
                } while (c.moveToNext());
            }
        }
        c.close();
        db.close();
        return tes;
    }

    private void toggleDriver(final Boolean status) {
        String string;
        // true is sent as "ya" and false as "tidak" in the toggle parameter.
        if (status == true) {
            string = "ya";
        } else {
            string = "tidak";
        }
        RequestParams params = new RequestParams();
        params.put("user", getuser());
        params.put("toggle", string);
        RequestManager.toggle(params, new AsyncHttpResponseHandler() {

            private ProgressDialog dialog;
            // The context is taken when the request starts and is then used for the dialog and
            // toasts.
            private Context context = getContext();

            @Override
            public void onStart() {
                super.onStart();
                dialog = new ProgressDialog(context);
                dialog.setMessage("Update Status Driver");
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                Log.d(FragmentRequest.this.getClass().getSimpleName(), new String(responseBody));
                try {
                    JSONObject jsonObject = new JSONObject(new String(responseBody));
                    // The screen and the saved status change together, and only on a "success"
                    // reply; any other status shows the server's message. A missing key throws and
                    // is shown as a long toast.
                    if (jsonObject.getString("status").equals("success")) {
                        driverStatus(status);
                        session.setDriverStatus(status);
                    } else {
                        Log.d(getClass().getSimpleName(), "[Failed] response : " + jsonObject.toString(4));
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Json Response Toggle: " + e.toString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request leaves both the screen and the saved status unchanged, and
                // shows no message.
                return;
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the dialog opened in onStart.
                dialog.dismiss();
            }
        });
    }
}
