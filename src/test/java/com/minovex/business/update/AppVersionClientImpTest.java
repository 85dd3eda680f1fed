/*
 * Tests AppVersionClientImp's update check against StubGameServer. fetch starts a check and pumps
 * the main looper until the callback delivers an answer or about five seconds pass, returning
 * whatever arrived. One test checks that the request carries the installed version and that an
 * update is offered; the other checks that a recorded prompt suppresses any answer.
 */
package com.minovex.business.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.minovex.library.base.Prefs;
import com.minovex.restful.bean.UpdateResp;
import com.minovex.server.StubGameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update check asks the server stand-in, which offers a newer version; once the prompt was
 * shown the check is skipped for a day.
 */
@RunWith(RobolectricTestRunner.class)
public class AppVersionClientImpTest {

    private static List<UpdateResp> fetch() throws InterruptedException {
        List<UpdateResp> answers = new ArrayList<>();
        AppVersionClientImp.create().fetch(answers::add);
        // At most 100 rounds of 50 ms, about 5 s: sleeping lets the request proceed off the main
        // thread, and idling runs the callback posted to it. An empty list means no answer within
        // that time.
        for (int i = 0; i < 100 && answers.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answers;
    }

    @Test
    public void serverOffersNewerVersion() throws Exception {
        StubGameServer.start();
        // Removing the stored prompt time keeps the one-day skip from applying here.
        Prefs.remove(AppVersionClientImp.KEY_DIALOG_SHOWN_AT);
        // the app as updated: the server is asked with the installed version
        Application app = RuntimeEnvironment.getApplication();
        // Edits the package info Robolectric reports, so the request ends in
        // version=2.11.5&versionCode=1016.
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        installed.versionName = "2.11.5";
        installed.versionCode = 1016;
        List<UpdateResp> answers = fetch();
        assertEquals(1, answers.size());
        assertTrue(answers.get(0).hasUpdate());
        assertNotNull(answers.get(0).getUpdateInfo().getUpdateInfo());
        assertTrue(StubGameServer.requests.stream().anyMatch(r -> r.endsWith("/restful/v1/update?version=2.11.5&versionCode=1016")));
    }

    @Test
    public void checkSkippedAfterPromptWasShown() throws Exception {
        StubGameServer.start();
        // Records the prompt as shown now, so fetch gets no answer within its wait.
        AppVersionClientImp.create().setUpdateDialogShowed();
        assertTrue(fetch().isEmpty());
    }
}
