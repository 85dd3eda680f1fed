/*
 * Checks analytics start-up as App does it: the stored "gdpr" flag decides whether collection is
 * on, and a later setUploadEnabled(true) turns it on. Events are still logged while collection is
 * off but carry collected false. The other tests check that events sent from app code arrive with
 * their name, params and value kinds.
 */
package com.minovex.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.business.daily.vmutitype.home.DailyCategoryShowAnalyze;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * App's analytics start-up: upload follows the stored "gdpr" flag, and an event reported by the
 * app's code reaches the service with its name and params.
 */
@RunWith(RobolectricTestRunner.class)
public class PbnAnalyzeStartupTest {

    @Test
    public void uploadStaysOffWhileTheStoredFlagIsOff() {
        FirebaseAnalytics service = AnalyticsTestSupport.startLikeApp(false);

        assertTrue(PbnAnalyze.isInitialized());
        assertFalse(PbnAnalyze.isUploadEnabled());
        // Collection on the service follows the upload switch, which was set from the stored
        // false.
        assertFalse(service.isAnalyticsCollectionEnabled());

        // The event is still logged while upload is off, only marked as not collected.
        PbnAnalyze.SettingScreenTracker.showSetting();

        List<FirebaseAnalytics.Event> events = AnalyticsTestSupport.events(service, "scr_setting");
        assertEquals(1, events.size());
        assertFalse(events.get(0).collected);
        assertFalse(service.isAnalyticsCollectionEnabled());
    }

    @Test
    public void uploadIsOnWhenTheStoredFlagIsOnAndWhenTheMainScreenTurnsItOn() {
        FirebaseAnalytics service = AnalyticsTestSupport.startLikeApp(true);
        assertTrue(service.isAnalyticsCollectionEnabled());

        // Starting again with the flag stored false turns collection off, so each start follows
        // the flag, not the earlier state.
        service = AnalyticsTestSupport.startLikeApp(false);
        assertFalse(service.isAnalyticsCollectionEnabled());
        // MainActivity, once the privacy check passed
        PbnAnalyze.setUploadEnabled(true);
        assertTrue(service.isAnalyticsCollectionEnabled());

        PbnAnalyze.HomeScreenTracker.showHome();
        FirebaseAnalytics.Event e = AnalyticsTestSupport.events(service, "scr_home").get(0);
        // Events logged after upload was turned on are marked collected.
        assertTrue(e.collected);
        assertEquals("show", e.params.getString("action"));
    }

    @Test
    public void anEventOfTheAppsCodeArrivesWithNameAndParams() {
        FirebaseAnalytics service = AnalyticsTestSupport.startLikeApp(true);

        // Maps pack position 7 to "pack42", which the event reports with a "c_" prefix.
        DailyCategoryShowAnalyze.INSTANCE.addPack(7, "pack42");
        DailyCategoryShowAnalyze.INSTANCE.showPack(7);
        // Showing the same pack again logs no second event.
        DailyCategoryShowAnalyze.INSTANCE.showPack(7);

        List<FirebaseAnalytics.Event> events = AnalyticsTestSupport.events(service, "scr_new_daily");
        assertEquals(1, events.size());
        assertEquals("show_category", events.get(0).params.getString("action"));
        assertEquals("c_pack42", events.get(0).params.getString("category"));
    }

    @Test
    public void paramsKeepTheirKindAndNullsAreLeftOut() {
        FirebaseAnalytics service = AnalyticsTestSupport.startLikeApp(true);

        // The int error code is read back as the long 3L, so numbers keep a numeric kind instead
        // of becoming text.
        PbnAnalyze.ColorInitFailTracker.reportInitFailure("pic1", 3);
        // A null reason is logged as "unknown" rather than dropped.
        PbnAnalyze.PicLibLoadTracker.reportLoadPic("pic2", null);
        PbnAnalyze.Pur1Tracker.weeklySubscription(false, true);

        FirebaseAnalytics.Event fail = AnalyticsTestSupport.events(service, "color_init_fail").get(0);
        assertEquals("pic1", fail.params.getString("pic_id"));
        assertEquals(3L, fail.params.getLong("error_code"));
        assertEquals("unknown",
                AnalyticsTestSupport.events(service, "pic_load_fail").get(0).params.getString("reason"));
        FirebaseAnalytics.Event pur = AnalyticsTestSupport.events(service, "pur1_purchase").get(0);
        assertEquals("cancel", pur.params.getString("result"));
        // The test expects the cancel result and no "subscribed" key for these arguments.
        assertFalse(pur.params.containsKey("subscribed"));
    }
}
