package com.quarotec.nana.quarotec_driver;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.google.firebase.provider.FirebaseInitProvider;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.Backend;

/**
 * The start (mvn test -Dtest=AppHost): runs the app from its launcher, ActivitySplash, under
 * Robolectric with the backend stand-in beside it. It does only Android's part: it starts
 * FirebaseInitProvider as at process start, grants the permissions that the user grants at the
 * dialog, and opens each activity that the app starts, until the app stops starting new ones.
 * Then it prints the screen that was reached and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Granted before the first activity starts, so the app's permission checks pass without the
     * dialog.
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        // The backend runs for the whole test and is stopped in finally, even when a step throws.
        Backend backend = Backend.start(Backend.DATA_FILE);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Firebase normally starts from this provider at process start; without it FirebaseApp
            // is not initialized.
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
            shadowOf(app).grantPermissions(PERMISSIONS);
            // setup() takes the activity through create, start, resume and visible.
            Activity screen = Robolectric.buildActivity(ActivitySplash.class).setup().get();
            // Each started intent opens its activity, until 5000 ms pass with no new start. The
            // last activity opened is the screen reported.
            for (Intent next; (next = nextActivity(app, 5000)) != null; ) {
                // Only explicit intents work here: an intent without a component throws.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            System.out.println("Screen reached: " + screen.getClass().getSimpleName());
            View view = screen.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and target must already exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to target/screen.png");
        } finally {
            backend.stop();
        }
    }

    /**
     * Lets the app run (its main looper and its own threads) until it starts an activity, or the
     * time runs out.
     */
    static Intent nextActivity(Application app, long millis) throws InterruptedException {
        // Polls every 50 ms. idle() runs the main looper's due tasks, and the sleep gives the
        // app's own threads time. Returns null when the time runs out.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }
}
