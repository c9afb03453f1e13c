/*
 * Application subclass that adds nothing beyond the default onCreate.
 */
package com.quarotec.nana.quarotec_driver;

import android.app.Application;

public class App extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
