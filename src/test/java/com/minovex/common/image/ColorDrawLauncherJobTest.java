/*
 * setUp prepares the application through ScreenTestSupport and builds a bare host Activity to
 * launch from. tap calls launch with mostly null arguments. started hands JobTestWait.until a
 * check that returns the next intent started by the host if it targets the wanted page, and null
 * otherwise. The finished-work test first stores a MyWorkEntity on a separate thread and joins
 * that thread before tapping.
 */
package com.minovex.common.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.minovex.JobTestWait;
import com.minovex.business.ScreenTestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.preview.PreviewActivity;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/**
 * A thumbnail tap goes through ColorDrawLauncher, which reads the artwork's state and opens the
 * colouring page for unfinished work, the preview for finished work or My Works, and refuses an
 * unknown picture while offline.
 */
@RunWith(RobolectricTestRunner.class)
public class ColorDrawLauncherJobTest {

    private Application app;
    private Activity host;

    @Before
    public void setUp() {
        app = ScreenTestSupport.prepare();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A tap on the thumbnail of a free picture (ImageItem passes "accessible" as isUsePdf). */
    private void tap(String id, int fromType) {
        // Size type 1 and from type are the values later read back as the size_type and from_type
        // extras.
        new ColorDrawLauncher().launch(host, id, null, true, 1, null, 1, false, fromType,
                null, null, null, null, null, null, null);
    }

    private Intent started(Class<?> page) {
        return JobTestWait.until(() -> {
            // getNextStartedActivity takes the intent out of the shadow's queue, so an intent for
            // another page is consumed by the check.
            Intent intent = shadowOf(host).getNextStartedActivity();
            return intent != null && page.getName().equals(intent.getComponent().getClassName()) ? intent : null;
        });
    }

    @Test
    public void unfinishedFreePictureOpensTheColouringPage() {
        tap("lc1", 4);

        Intent intent = started(ColorDrawActivity.class);
        assertNotNull(intent);
        assertEquals("lc1", intent.getStringExtra("id"));
        assertEquals(4, intent.getIntExtra("from_type", -1));
        // size_type 1 comes from the fifth launch argument.
        assertEquals(1, intent.getIntExtra("size_type", -1));
    }

    @Test
    public void finishedWorkAndMyWorksOpenThePreview() throws Exception {
        MyWorkEntity work = new MyWorkEntity();
        work.setImgId("lc2");
        work.setStatus(2);
        // The insert thread is joined before the tap, so the row for lc2 exists when the launcher
        // reads the artwork's state.
        Thread insert = new Thread(() -> LocalDataModel.INSTANCE.insert(Collections.singletonList(work)));
        insert.start();
        insert.join();

        tap("lc2", 1);
        Intent finished = started(PreviewActivity.class);
        assertNotNull(finished);
        PreviewActivity.EnterBaseParam param = (PreviewActivity.EnterBaseParam) finished.getSerializableExtra("basep");
        assertEquals("lc2", param.id);
        assertTrue(param.isComplete);

        // lc3 has no stored work; with from type 7 the preview still opens, and 7 is carried into
        // EnterBaseParam.
        tap("lc3", 7);
        Intent myWorks = started(PreviewActivity.class);
        assertNotNull("My Works always opens the preview", myWorks);
        assertEquals(7, ((PreviewActivity.EnterBaseParam) myWorks.getSerializableExtra("basep")).fromType);
    }

    @Test
    public void offlineUnknownPictureIsRefused() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the device counts as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        tap("lc4", 1);
        String message = app.getString(R.string.pbn_err_msg_network);
        // The toast text is compared with the app's network error string, and the check is
        // repeated until it matches.
        assertNotNull(JobTestWait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()) ? message : null));
        // No page of any kind was started.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
