/*
 * Checks two things about WatchDogService: the package manager finds it declared under the app's
 * component name, and onStartCommand returns START_STICKY both for a normal start and for a retry
 * with a null intent. The service is built through Robolectric's controller, so create has run
 * before onStartCommand is called directly.
 */
package com.minovex.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keep-alive service is declared in the manifest and asks to be restarted after a kill.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchDogServiceJobTest {

    @Test
    public void declaredAndSticky() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app.getPackageManager().getServiceInfo(new ComponentName(app, WatchDogService.class), 0));
        Intent start = new Intent(app, WatchDogService.class);
        WatchDogService service = Robolectric.buildService(WatchDogService.class, start).create().get();
        // Start id 1 for the first start; the second call uses 2 as a later start.
        assertEquals(Service.START_STICKY, service.onStartCommand(start, 0, 1));
        // restarted by the system with a null intent
        assertEquals(Service.START_STICKY, service.onStartCommand(null, Service.START_FLAG_RETRY, 2));
    }
}
