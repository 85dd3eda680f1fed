/*
 * A static entry point that creates the app-wide billing connection on first use and then asks it
 * to re-read the owned subscriptions. The order matters because refresh needs the manager that
 * init creates.
 */
package com.minovex.business.pay;

import com.minovex.App;

/**
 * Run when the main screen starts: makes sure billing is connected and refreshes the premium
 * state from Google Play.
 */
public class PayInitializer {

    public static void init() {
        PayConfig config = PayConfig.getInstance();
        config.init(App.getInstance());
        config.refresh();
    }
}
