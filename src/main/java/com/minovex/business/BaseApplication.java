package com.minovex.business;

import android.app.Application;

/**
 * The app's Application base. App overrides the lifecycle calls and does its own set-up; this
 * level adds nothing to Android's Application.
 */
public class BaseApplication extends Application {
}
