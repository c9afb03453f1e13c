package com.quarotec.nana.quarotec_driver;

/**
 * One open order in the request list.
 */
public class ModelRequest {
    /**
     * Every field is a string, numbers included; nothing here parses them.
     */
    public String username, notransaksi, nohp, jenis, pemesan, lok1, lok2, jarak, biaya;
}
