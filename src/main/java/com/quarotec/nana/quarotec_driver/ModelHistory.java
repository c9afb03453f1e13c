package com.quarotec.nana.quarotec_driver;

/**
 * One row of the driver's history.
 */
public class ModelHistory {
    /**
     * Filled by ProcessCheckHistory from the history JSON, each field as a string.
     */
    public String tanggal, total, ket_status;
}
