package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import io.paperdb.Paper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/**
 * Runs each test on a fresh app with the backend stand-in serving stubs/backend/data.json.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithBackend {
    /**
     * Must match a driver email in the data file.
     */
    static final String DRIVER = "budi@quarotec.example";
    Backend backend;
    Application app;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start(Backend.DATA_FILE);
        app = RuntimeEnvironment.getApplication();
        // The session and Paper's queue live in statics, which outlive Robolectric's fresh app.
        Field session = SessionManager.class.getDeclaredField("sInstance");
        session.setAccessible(true);
        session.set(null, null);
        new SessionManager(app);
        // Empties Paper's queue so requests queued by an earlier test don't reappear.
        Paper.book().destroy();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    void storeUser(String user) {
        SQLiteDatabase db = app.openOrCreateDatabase("MEMBER.DB", 0, null);
        // Each call adds another row, and rows are never removed.
        db.execSQL("CREATE TABLE IF NOT EXISTS admin(user VARCHAR);");
        db.execSQL("INSERT INTO admin(user) VALUES (?);", new Object[]{user});
    }

    /**
     * Runs the main looper until condition holds, failing after ten seconds.
     */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        // A condition that already holds returns without running the looper. The sleep lets
        // background threads progress, and idle runs what they posted to the main thread.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    Intent nextActivity() throws InterruptedException {
        return AppHost.nextActivity(app, 10000);
    }

    /**
     * Receives the order as the driver through ProcessReceiveOrder, and returns the intent that
     * opens its current-order screen.
     */
    Intent receive(String kode, String jenis) throws InterruptedException {
        // A bare Activity only hosts the task. The backend refuses the order unless it is still
        // open.
        Activity host = Robolectric.setupActivity(Activity.class);
        new ProcessReceiveOrder(host, kode, jenis, DRIVER).execute();
        return nextActivity();
    }

    /**
     * Sends a body to the backend as another client would.
     */
    static void post(String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes("UTF-8"));
        // Bad JSON gives 400 and an unknown route 404, so either fails the test here.
        assertEquals(200, connection.getResponseCode());
    }

    /**
     * Waits for an AlertDialog and presses one of its buttons.
     */
    static AlertDialog pressInDialog(int button) throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Waits for the dialog to close so a following pressInDialog can't press this one again.
        waitUntil(() -> !dialog.isShowing());
        return dialog;
    }
}
