/*
 * Holds one int constant, _all, set to zero.
 */
package com.quarotec.nana.quarotec_driver;

public class BR {
    public static final int _all = 0;
}
