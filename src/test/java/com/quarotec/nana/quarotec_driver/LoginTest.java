/*
 * Drives the login screen through Robolectric against the backend that WithBackend starts for each
 * test, and checks the three outcomes of one tap on the login button. A good login stores the user
 * and switches to the dashboard, an empty field is refused on the device, and a wrong password
 * shows the server's failure message as a toast.
 */
package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends WithBackend {

    /**
     * Builds a fresh login activity, types both fields and taps the login button, then returns the
     * activity so callers can check whether it finished. Any network reply arrives later, so
     * callers wait through nextActivity or waitUntil.
     */
    private ActivityLogin login(String email, String password) {
        ActivityLogin activity = Robolectric.setupActivity(ActivityLogin.class);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        activity.findViewById(R.id.btnlogin).performClick();
        return activity;
    }

    @Test
    public void loginStoresTheDriverAndOpensDashboard() throws Exception {
        ActivityLogin activity = login(DRIVER, "rahasia123");
        assertEquals(ActivityDashboard.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The user is read back from the same MEMBER.DB table that WithBackend.storeUser writes,
        // which StartTest shows is what sends a later start to the dashboard.
        Cursor c = app.openOrCreateDatabase("MEMBER.DB", 0, null).rawQuery("SELECT user from admin", null);
        assertTrue(c.moveToFirst());
        assertEquals(DRIVER, c.getString(0));
    }

    @Test
    public void emptyFieldIsRefusedWithoutSending() throws Exception {
        login(DRIVER, "");
        assertEquals("Email dan password harus diisi", ShadowToast.getTextOfLatestToast());
        // A 500 ms wait is enough here because the empty password is expected to be refused before
        // any request, so no activity should start at all.
        assertNull(AppHost.nextActivity(app, 500));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        ActivityLogin activity = login(DRIVER, "salah");
        // The toast only appears once the backend has replied, so the main looper is run until it
        // shows.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Email atau password salah", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(!activity.isFinishing());
    }
}
