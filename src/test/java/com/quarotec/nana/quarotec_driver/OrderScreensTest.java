/*
 * Checks the screens a driver sees once an order is taken. Each current-order screen is opened
 * with the intent that WithBackend.receive returns after the order has been claimed for DRIVER, so
 * every check first claims a fresh order. The current-order screen is checked for each of the four
 * kinds of order (jenis 1 to 4). Its done and cancel buttons are then checked by reading the order
 * record back from the backend. The detail screen is opened directly and loads the order itself.
 */
package com.quarotec.nana.quarotec_driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class OrderScreensTest extends WithBackend {

    /**
     * Claims order kode of kind jenis as DRIVER, then builds, creates, starts and resumes the
     * current-order screen with the intent that comes back.
     */
    private ActivityCurrentOrder current(String kode, String jenis) throws InterruptedException {
        return Robolectric.buildActivity(ActivityCurrentOrder.class, receive(kode, jenis)).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void currentOrderShowsEachKind() throws Exception {
        ActivityCurrentOrder ride = current("TRX101", "1");
        assertEquals("TRX101\nGoDriver\nAndi Pratama", text(ride, R.id.text_detail));
        assertEquals("Lokasi Jemput", text(ride, R.id.tv));
        assertEquals("-6.1800,106.8300", text(ride, R.id.tvlat1));
        assertEquals("Rp. 12000", text(ride, R.id.tvtotal));
        // A ride has no shop list, so the list stays hidden. The food order below is where it
        // shows.
        assertEquals(View.GONE, ride.findViewById(R.id.list_alamat).getVisibility());
        // Dialing needs no call permission.
        ride.findViewById(R.id.btncall).performClick();
        assertEquals("tel:081200000101", nextActivity().getDataString());

        ActivityCurrentOrder food = current("TRX201", "2");
        ListView warung = (ListView) food.findViewById(R.id.list_alamat);
        assertEquals(View.VISIBLE, warung.getVisibility());
        assertEquals("Warung Bu Tini\nJl. Sabang No. 12", warung.getAdapter().getItem(0).toString());
        food.findViewById(R.id.btndetailmakanan).performClick();
        // The item dialog only opens after the detail request returns, so the looper runs until it
        // is showing.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String items = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Only the ends of the message are pinned. It starts with the first item line, giving unit
        // price and portion count, then the shop line and a blank line before the next item, and
        // it ends with the fee line.
        assertTrue(items, items.startsWith("Nasi Goreng (@Rp 15000) X 2 porsi\nwarung : Warung Bu Tini\n\nEs Teh"));
        assertTrue(items, items.endsWith("GoDrive Rp. 10000\n"));

        ActivityCurrentOrder shop = current("TRX301", "3");
        assertEquals("Beras 5 kg dan minyak goreng 2 liter\nRp. 95000\nOngkos GoDrive\nRp. 15000",
                text(shop, R.id.content_belanja));
        // The total is made fractional before TRX302 is claimed. The screen must still open and
        // label its location.
        backend.order("TRX302").put("total", "60000.5");
        assertEquals("Lokasi Warung", text(current("TRX302", "3"), R.id.tv));

        ActivityCurrentOrder send = current("TRX401", "4");
        // A delivery has two people to call, so the second call button is visible and the first
        // one is labelled for the sender.
        assertEquals(View.VISIBLE, send.findViewById(R.id.btncall2).getVisibility());
        assertEquals("PENGIRIM", text(send, R.id.label_btncall));
        assertEquals("Dokumen kontrak\nPengirim :\nRudi Hartono (081311112222)\nPenerima :\nLina Kusuma (081233334444)"
                + "\nOngkos GoDrive\nRp. 20000", text(send, R.id.content_belanja));
    }

    @Test
    public void finishingReturnsToDashboard() throws Exception {
        ActivityCurrentOrder current = current("TRX101", "1");
        current.findViewById(R.id.btndone).performClick();
        // The done button leads to two AlertDialogs in turn, and the positive button is pressed in
        // each. Only after both does the order count as finished and the dashboard open.
        pressInDialog(DialogInterface.BUTTON_POSITIVE);
        pressInDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(ActivityDashboard.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("finished", backend.order("TRX101").getString("status"));
        assertTrue(current.isFinishing());
    }

    @Test
    public void cancellingReturnsToDashboardAndReopensTheOrder() throws Exception {
        ActivityCurrentOrder current = current("TRX201", "2");
        // Cancel needs no confirmation dialog: one click is enough for the backend to reopen the
        // order and drop its driver.
        current.findViewById(R.id.btncancel).performClick();
        assertEquals(ActivityDashboard.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals("open", backend.order("TRX201").getString("status"));
        assertFalse(backend.order("TRX201").has("driver"));
        assertTrue(current.isFinishing());
    }

    @Test
    public void detailScreenShowsFoodItemsFeeAndDistance() throws Exception {
        Intent intent = new Intent(app, ActivityDetailOrder.class).putExtra("kode", "TRX201").putExtra("jenis", "2");
        ActivityDetailOrder detail = Robolectric.buildActivity(ActivityDetailOrder.class, intent).setup().get();
        LinearLayoutCompat items = (LinearLayoutCompat) detail.findViewById(R.id.container_detail);
        // The item container becomes visible only once the detail reply has been drawn, so no
        // field is read before that.
        waitUntil(() -> items.getVisibility() == View.VISIBLE);
        assertEquals("rina", text(detail, R.id.tvpemesan));
        assertEquals("1.2 km", text(detail, R.id.tvjarak));
        assertEquals("Total: Rp. 45000", text(detail, R.id.tvharga));
        // Two food items give five children. From the asserted positions, index 2 holds the second
        // item and index 4 holds the fee line.
        assertEquals(5, items.getChildCount());
        assertEquals("Es Teh (@Rp 5000) X 1 porsi", ((TextView) items.getChildAt(2)).getText().toString());
        assertEquals("GoDrive Rp. 10000", ((TextView) items.getChildAt(4)).getText().toString());

        // A total that is not whole rupiah is reported, not a crash.
        backend.order("TRX201").put("total", "45000.5");
        Robolectric.buildActivity(ActivityDetailOrder.class, intent).setup();
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Load Detail Gagal"));
    }
}
