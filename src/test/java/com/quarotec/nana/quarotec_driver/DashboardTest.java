/*
 * Drives ActivityDashboard against the backend from WithBackend. Each test stores a driver user
 * and fixed session coordinates, launches the dashboard, clicks real views, then checks the views,
 * the session and the backend's records. Network work finishes on other threads, so each check
 * waits with waitUntil first. The tests cover going online and offline, a refused toggle, which
 * orders the request list keeps, taking or losing an order, and the history tab.
 */
package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DashboardTest extends WithBackend {

    /**
     * The coordinates are set before launch because the request list filters orders by their
     * distance from this position.
     */
    private ActivityDashboard dashboard(String user) {
        storeUser(user);
        SessionManager.getInstance().setDriverLat(-6.1754f);
        SessionManager.getInstance().setDriverLng(106.8272f);
        return Robolectric.setupActivity(ActivityDashboard.class);
    }

    /**
     * Drains the queue of started-service intents and returns the newest one's action, so earlier
     * starts don't affect the check. At least one service must have been started.
     */
    private String lastServiceAction() {
        Intent last = null;
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            last = next;
        }
        return last.getAction();
    }

    /**
     * Creates and binds a holder directly with view type 0 instead of relying on the list having
     * laid out child views for that position.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.getAdapter().onCreateViewHolder(list, 0);
        list.getAdapter().onBindViewHolder(holder, position);
        return holder;
    }

    private RecyclerView requestList(ActivityDashboard dashboard) throws Exception {
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.request_list);
        // The adapter appears only after the list's fetch completes, so callers get a filled list.
        waitUntil(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void goingOnlineAndOffline() throws Exception {
        ActivityDashboard dashboard = dashboard(DRIVER);
        View on = dashboard.findViewById(R.id.btnon);
        View off = dashboard.findViewById(R.id.btnoff);
        View list = dashboard.findViewById(R.id.request_list);
        // Offline, resuming the tab does not start the location service.
        assertEquals("stop", lastServiceAction());

        // Going online must hide the on button, show the off button and the list, and mark the
        // driver online in both the session and the backend. The location service must be told to
        // start.
        on.performClick();
        waitUntil(() -> off.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, on.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertTrue(SessionManager.getInstance().getDriverStatus());
        assertTrue(backend.driver(DRIVER).getBoolean("online"));
        assertEquals("start", lastServiceAction());

        // Going offline reverses each of those changes, hides the list and sends the service
        // "stop".
        off.performClick();
        waitUntil(() -> on.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
        assertFalse(SessionManager.getInstance().getDriverStatus());
        assertFalse(backend.driver(DRIVER).getBoolean("online"));
        assertEquals("stop", lastServiceAction());
    }

    @Test
    public void failedToggleShowsTheMessageAndChangesNothing() throws Exception {
        // The backend does not know this email, so the toggle fails. The toast carries the
        // server's message, and the views and session stay offline.
        ActivityDashboard dashboard = dashboard("orang@asing.example");
        dashboard.findViewById(R.id.btnon).performClick();
        waitUntil(() -> "Driver tidak dikenal".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btnon).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.request_list).getVisibility());
        assertFalse(SessionManager.getInstance().getDriverStatus());
    }

    @Test
    public void requestListKeepsOnlySuitableOrders() throws Exception {
        AdapterRequest adapter = (AdapterRequest) requestList(dashboard(DRIVER)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (ModelRequest request : adapter.data) {
            ids.add(request.notransaksi);
        }
        // TRX102 is fresh and 47 km away; TRX103 is 22 km away but old enough for any distance.
        assertFalse(ids.contains("TRX102"));
        assertTrue(ids.contains("TRX103"));
        assertTrue(ids.contains("TRX101"));
        // The exact count makes sure no other order passes the filter beside the expected ones.
        assertEquals(8, ids.size());

        // The popup task shows an empty list when its fetch fails.
        adapter.new Get().execute();
        // Waits only for an AlertDialog to appear; the list inside it is not checked.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void receivingAnOrderOpensTheCurrentOrder() throws Exception {
        ActivityDashboard dashboard = dashboard(DRIVER);
        RecyclerView list = requestList(dashboard);
        // Dialing needs no call permission.
        row(list, 0).itemView.findViewById(R.id.btncall).performClick();
        assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());
        // Clears the dial intent so the next nextActivity call returns the intent that taking the
        // order starts.
        shadowOf(app).clearNextStartedActivities();
        row(list, 0).itemView.findViewById(R.id.btnterima).performClick();
        // Taking an order first asks for confirmation; the positive button sends the receive
        // request.
        pressInDialog(DialogInterface.BUTTON_POSITIVE);
        Intent current = nextActivity();
        // Row 0 is TRX101. Its current-order screen receives the order code and the customer's
        // name as extras, the backend records this driver on the order, and the dashboard
        // finishes.
        assertEquals(ActivityCurrentOrder.class.getName(), current.getComponent().getClassName());
        assertEquals("TRX101", current.getStringExtra("kode"));
        assertEquals("Andi Pratama", current.getStringExtra("nama"));
        assertEquals(DRIVER, backend.order("TRX101").getString("driver"));
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void receiveOfATakenOrderIsRefused() throws Exception {
        ActivityDashboard dashboard = dashboard(DRIVER);
        RecyclerView list = requestList(dashboard);
        // Another driver takes TRX101 through the same endpoint before this driver confirms, so
        // this driver's confirmation is the second one.
        post("https://ride-service.example/api/driver_receive_order.php",
                "{\"kode\":\"TRX101\",\"jenis\":\"1\",\"user\":\"sari@quarotec.example\"}");
        row(list, 0).itemView.findViewById(R.id.btnterima).performClick();
        pressInDialog(DialogInterface.BUTTON_POSITIVE);
        // The refusal appears as a Snackbar, found by its text view id, and the dashboard stays
        // open.
        waitUntil(() -> dashboard.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("Order sudah diambil driver lain",
                ((TextView) dashboard.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertFalse(dashboard.isFinishing());
    }

    @Test
    public void historyTabListsFinishedOrders() throws Exception {
        // TRX301 is taken and then marked finished before the dashboard opens, so the history has
        // exactly that one finished order.
        receive("TRX301", "3");
        post("https://driver-app.example/api/selesaiorder.php", "kode=TRX301&jenis=3");
        ActivityDashboard dashboard = dashboard(DRIVER);
        ((ViewPager) dashboard.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView history = (RecyclerView) dashboard.findViewById(R.id.history_list);
        waitUntil(() -> history.getAdapter() != null);
        assertEquals(1, history.getAdapter().getItemCount());
        View item = row(history, 0).itemView;
        assertEquals(backend.order("TRX301").getString("tanggal"), ((TextView) item.findViewById(R.id.tvtanggal)).getText().toString());
        // The total and the "Selesai" status must match what the backend holds for TRX301.
        assertEquals("110000", ((TextView) item.findViewById(R.id.tv_total)).getText().toString());
        assertEquals("Selesai", ((TextView) item.findViewById(R.id.tvstatus)).getText().toString());

        // A tab made visible before it is attached loads once it is.
        FragmentHistory early = new FragmentHistory();
        early.setUserVisibleHint(true);
        // A plain FragmentActivity hosts the fragment, so the load cannot come from the
        // dashboard's pager.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, early).commitNow();
        RecyclerView loaded = (RecyclerView) host.findViewById(R.id.history_list);
        waitUntil(() -> loaded.getAdapter() != null);
        // Same single row as above, because the backend state is unchanged.
        assertEquals(1, loaded.getAdapter().getItemCount());
    }
}
