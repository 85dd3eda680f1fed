/*
 * Stores itself in a static field during onCreate, so getInstance returns null before that call.
 */
package com.minovex.color.fill;

import android.app.Application;

public class FillApplication extends Application {

    static FillApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static FillApplication getInstance() {
        return instance;
    }
}
