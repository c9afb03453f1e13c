/*
 * Checks where the splash screen sends the app. It goes to login on a fresh install and to the
 * dashboard when a user is stored in MEMBER.DB. When the permission request is refused, it goes to
 * the app's page in system settings.
 */
package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends WithBackend {

    private ActivitySplash splash(boolean granted) {
        // Firebase is initialised through its content provider, as on a real start, before the
        // splash screen is built.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        if (granted) {
            // With AppHost.PERMISSIONS already granted the splash goes straight on. Without them
            // it requests them and waits for onRequestPermissionsResult.
            shadowOf(app).grantPermissions(AppHost.PERMISSIONS);
        }
        return Robolectric.setupActivity(ActivitySplash.class);
    }

    @Test
    public void freshInstallOpensLogin() throws Exception {
        splash(true);
        assertEquals(ActivityLogin.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void storedUserOpensDashboard() throws Exception {
        storeUser(DRIVER);
        splash(true);
        assertEquals(ActivityDashboard.class.getName(), nextActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionOpensAppSettings() throws Exception {
        ActivitySplash activity = splash(false);
        waitUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
        // The refusal is fed back with the request code the activity itself used, as the system
        // would do.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                AppHost.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = nextActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, next.getAction());
        assertEquals("package:" + app.getPackageName(), next.getDataString());
        // The splash must finish once it has sent the user to settings.
        assertEquals(true, activity.isFinishing());
    }
}
