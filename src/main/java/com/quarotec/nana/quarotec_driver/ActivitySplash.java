/*
 * A splash screen that animates a progress bar on a worker thread for about two seconds, then
 * checks runtime permissions and routes to the next screen. If all six permissions are already
 * granted, next reads the stored user from the local MEMBER.DB database and opens the dashboard
 * when a user exists, or the login screen otherwise. Otherwise it requests them, and
 * onRequestPermissionsResult either continues with next or sends the user to the app's settings
 * page. It also subscribes the device to the driver messaging topic on every start.
 */
package com.quarotec.nana.quarotec_driver;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;

public class ActivitySplash extends Activity {

    /**
     * Shared between the worker thread that advances it and the main-thread runnables that display
     * it.
     */
    private int mProgressStatus = 0;
    /**
     * Created while the activity is constructed on the main thread, so the runnables posted to it
     * run on the UI thread.
     */
    private Handler mHandler = new Handler();
    private ProgressBar fragmentProgress;
    private SQLiteDatabase db;
    private Intent intent;
    private FrameLayout fragmentContainer;

    /**
     * Request code returned to onRequestPermissionsResult to identify this request.
     */
    private static final int PERMISSION_REQUEST = 383;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        FirebaseMessaging.getInstance().subscribeToTopic("driver");

        fragmentProgress = (ProgressBar) findViewById(R.id.fragment_progress);
        // Start lengthy operation in a background thread
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Twenty steps of 5, one every 100 ms, so the bar fills in about 2 seconds.
                    while (mProgressStatus < 100) {

                        Thread.sleep(100);

                        // Update the progress bar
                        mProgressStatus += 5;
                        // The posted runnable reads mProgressStatus when it runs, not when it is
                        // posted, so it may show a later value.
                        mHandler.post(new Runnable() {
                            public void run() {
                                fragmentProgress.setProgress(mProgressStatus);
                            }
                        });
                    }
                    // This call runs on the worker thread once the loop reaches 100, unless the
                    // user has left the splash by then.
                    if (!isFinishing()) {
                        permissionCheck();
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void permissionCheck() {

        int PERMISSION_ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        int PERMISSION_ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int PERMISSION_ACCESS_NETWORK_STATE = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int PERMISSION_CALL_PHONE = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int PERMISSION_RECEIVE_BOOT_COMPLETED = ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_BOOT_COMPLETED);
        int PERMISSION_WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Any single missing permission triggers a request for all six together.
        if (PERMISSION_ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED ||
                PERMISSION_ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED ||
                PERMISSION_ACCESS_NETWORK_STATE != PackageManager.PERMISSION_GRANTED ||
                PERMISSION_CALL_PHONE != PackageManager.PERMISSION_GRANTED ||
                PERMISSION_RECEIVE_BOOT_COMPLETED != PackageManager.PERMISSION_GRANTED ||
                PERMISSION_WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {

            // Permission is not granted
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_NETWORK_STATE,
                            Manifest.permission.CALL_PHONE,
                            Manifest.permission.RECEIVE_BOOT_COMPLETED,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                    },
                    PERMISSION_REQUEST
            );
        } else {
            //permission already granted
            next();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0], the fine-location result, decides the outcome; the other
            // entries are not checked.
            case PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //permission granted
                    next();
                } else {
                    //permission denied
                    Toast.makeText(this, "AKTIFKAN HAK AKSES APLIKASI", Toast.LENGTH_LONG).show();
                    // Opens this app's system details page so the user can grant access there,
                    // then finishes the splash.
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                }
                return;
            }
        }
    }

    private void next() {
        // A non-null stored user means an earlier login. finish removes the splash from the back
        // stack in both branches.
        if (getuser() != null) {
            startActivity(new Intent(this, ActivityDashboard.class));
            finish();
        } else {
            startActivity(new Intent(this, ActivityLogin.class));
            finish();
        }
    }

    private String getuser() {
        String user = null;
        db = openOrCreateDatabase("MEMBER.DB", Context.MODE_PRIVATE, null);
        // Creating the table first lets the query run on a fresh install, where it returns no rows
        // and getuser returns null.
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        Cursor c = db.rawQuery("SELECT user from admin", null);
        if (c != null) {
            if (c.getCount() > 0) {
                // Each row overwrites user, so with several rows the last one read wins.
                for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
                    user = c.getString(0);
                }
            }
        }
        c.close();
        db.close();
        return user;
    }
}
