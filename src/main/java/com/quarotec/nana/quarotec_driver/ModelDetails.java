package com.quarotec.nana.quarotec_driver;

/**
 * One ordered item: its warung, menu and total.
 */
public class ModelDetails {
    /**
     * Every value is kept as a string; nothing here parses numbers.
     */
    public String warung, menu, total;
}
