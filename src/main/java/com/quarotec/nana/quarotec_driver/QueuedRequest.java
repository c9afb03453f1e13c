/*
 * Immutable record of one queued driver request: its id, location, creation time as text, and a
 * notification title and body.
 */
package com.quarotec.nana.quarotec_driver;

import com.google.android.gms.maps.model.LatLng;

class QueuedRequest {

    /**
     * UID string for Driver Request
     */
    public final String id;
    public final LatLng location;
    /**
     * Kept as text; RequestFilterization parses it with the pattern yyyy-MM-dd HH:mm:ss.
     */
    public final String date;
    public final String msgTitle;
    public final String msgBody;

    public QueuedRequest(String id, LatLng location, String date, String msgTitle, String msgBody) {
        this.id = id;
        this.location = location;
        this.date = date;
        this.msgTitle = msgTitle;
        this.msgBody = msgBody;
    }

    @Override
    public String toString() {
        // One-line text of all five fields.
        return "id: #" + id +
                " location: " + location +
                " date: @" + date +
                " msgTitle: " + msgTitle +
                " msBody " + msgBody;
    }
}
