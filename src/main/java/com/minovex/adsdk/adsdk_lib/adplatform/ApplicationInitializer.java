/*
 * Gives an Activity instance that is never started a usable application and base context. It
 * writes the framework's private mApplication field by reflection and attaches the given context,
 * so code that expects an Activity can call context methods on it.
 */
package com.minovex.adsdk.adsdk_lib.adplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.minovex.adsdk.adsdk_lib.impl.AdLog;

import java.lang.reflect.Field;

/**
 * An Activity bound to the application context, for network SDKs that want an Activity when no
 * screen is open. It is never started or shown.
 */
public class ApplicationInitializer extends Activity {
    private Context baseContext;

    public void init(Application application, Context context) {
        setApplicationContext(application, context);
    }

    /**
     * Binds the application and base context; may be called once per instance.
     */
    public void setApplicationContext(Application application, Context context) {
        // baseContext doubles as the done flag: a second call returns here without touching
        // anything.
        if (baseContext != null) return;
        try {
            Field field = Activity.class.getDeclaredField("mApplication");
            field.setAccessible(true);
            field.set(this, application);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // A missing or inaccessible field is only logged; the base context is still attached
            // below.
            AdLog.log("ApplicationInitializer: " + e);
        }
        // A ContextWrapper accepts its base context only once, and the guard above keeps this
        // method from attaching a second one.
        attachBaseContext(context);
        baseContext = context;
    }

    @Override
    public Context getApplicationContext() {
        // Before binding, this falls back to the Activity's own lookup.
        return baseContext != null ? baseContext.getApplicationContext() : super.getApplicationContext();
    }
}
