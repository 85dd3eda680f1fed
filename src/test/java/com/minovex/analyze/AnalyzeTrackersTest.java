/*
 * Checks the trackers' counting rules through the events that reach the analytics service: show
 * and click counts with a once-a-day rate report, one-time "first" events, page sessions, a
 * session's first click, and list-request records. Every test starts with upload on, and the
 * trackers it reaches through getInstance or static members are shared between tests. Several
 * tests therefore reset shared state first, such as the stored report day, the sent flags or the
 * session init.
 */
package com.minovex.analyze;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.minovex.library.base.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

/** The counters, sessions and one-time events behind the trackers. */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTrackersTest {

    private FirebaseAnalytics service;

    @Before
    public void setUp() {
        // Stored flag true, so upload is on and the log starts empty for every test.
        service = AnalyticsTestSupport.startLikeApp(true);
    }

    @Test
    public void showRateCountsAShowOnceUntilHiddenAndReportsTheDayBefore() {
        ShowRateTracker tracker = ShowRateTracker.getInstance();
        tracker.setActive(true);
        // start a clean day
        Prefs.putString("show_rate_day", "20000101");
        // With an old stored day this reports and resets any counts left by earlier tests on the
        // shared tracker; the report it logs is cleared next.
        tracker.checkAndShow();
        service.clearLoggedEvents();

        PbnAnalyze.PicShowRate.From from = PbnAnalyze.PicShowRate.From.LibraryLevelPic;
        tracker.reportShow("a", from);
        tracker.reportShow("a", from);        // still visible: not counted again
        tracker.reportHide("a");
        // A show after reportHide counts again, so "a" now has two counted shows.
        tracker.trackShow("a", from);         // shown again after hiding
        tracker.recordShow("b", from);
        tracker.trackClick("a", PbnAnalyze.PicShowRate.Type.CLICK_VIDEO, from);

        // Three shows: "a" first, "a" after hiding, and "b"; the repeated show while still visible
        // adds none.
        assertEquals(3, AnalyticsTestSupport.events(service, "pic_show").size());
        assertEquals("CLICK_VIDEO",
                AnalyticsTestSupport.events(service, "pic_show_click").get(0).params.getString("type"));

        tracker.checkAndShow();               // same day: nothing to report
        assertTrue(AnalyticsTestSupport.events(service, "pic_show_rate").isEmpty());

        // A different stored day makes the next check report the counts gathered so far.
        Prefs.putString("show_rate_day", "20000102");
        tracker.checkAndShow();
        List<FirebaseAnalytics.Event> rate = AnalyticsTestSupport.events(service, "pic_show_rate");
        assertEquals(1, rate.size());
        assertEquals("LibraryLevelPic", rate.get(0).params.getString("from"));
        assertEquals(3L, rate.get(0).params.getLong("shows"));
        assertEquals(1L, rate.get(0).params.getLong("clicks"));
        // One click over three shows is 33.3 percent, which the test expects logged as 33.
        assertEquals(33L, rate.get(0).params.getLong("rate_pct"));
        // The report also resets the per-source show count.
        assertEquals(0, tracker.getShows(from));
    }

    @Test
    public void inactiveShowRateCountsNothing() {
        ShowRateTracker tracker = ShowRateTracker.getInstance();
        tracker.setActive(false);
        tracker.reportShow("x", PbnAnalyze.PicShowRate.From.DailyPic);
        tracker.reportClick("x", PbnAnalyze.PicShowRate.Type.CLICK_UNLOCK, PbnAnalyze.PicShowRate.From.DailyPic);
        // Leaves the shared tracker active again for the tests that follow.
        tracker.setActive(true);
        // Neither the show nor the click made while inactive logged anything.
        assertTrue(service.getLoggedEvents().isEmpty());
    }

    @Test
    public void firstEventsGoOutOnceAndNotForUsersMarkedSent() {
        // The sent flags persist on shared objects, so each test sets them itself.
        ActionAnalytics.firstShareEvent.setSent(false);
        ActionAnalytics.firstFinishEvent.setSent(true);   // as AppUpdateListener does for old users

        ColorEventLogger.logShare("p1", true);
        ColorEventLogger.logShare("p2", false);
        ColorEventLogger.logFinish("p1");

        assertEquals(2, AnalyticsTestSupport.events(service, "pic_share_to").size());
        // Only the first of the two shares gives first_share; marking the event sent stops a
        // second one.
        assertEquals(1, AnalyticsTestSupport.events(service, "first_share").size());
        // Already marked sent, so the finish logs pic_finish alone.
        assertTrue(AnalyticsTestSupport.events(service, "first_finish").isEmpty());
        assertEquals(1, AnalyticsTestSupport.events(service, "pic_finish").size());
    }

    @Test
    public void pageSessionCountsItsClicksAndEndsOnce() {
        // Resets the page-session state shared with other tests before the calls below.
        AnalyzeEvents.init();
        AnalyzeEvents.endSession();                        // not started: nothing
        AnalyzeEvents.startSession();
        AnalyzeEvents.startSession();                      // already running
        // The cast picks the Integer overload; a null position leaves the "position" key out of
        // the event.
        AnalyzeEvents.logEvent("p1", AnalyzeEvents.EventType.LIBRARY, (Integer) null);
        // fromName turns the name "animal" into the event type whose source is logged as "animal".
        AnalyzeEvents.onPicClick("p2", AnalyzeEvents.EventType.fromName("animal"), 4);
        AnalyzeEvents.endSession();
        // The second end finds no running session and logs nothing, so exactly one page_session is
        // expected.
        AnalyzeEvents.endSession();

        List<FirebaseAnalytics.Event> clicks = AnalyticsTestSupport.events(service, "pic_click");
        assertEquals(2, clicks.size());
        assertFalse(clicks.get(0).params.containsKey("position"));
        assertEquals("animal", clicks.get(1).params.getString("source"));
        assertEquals(4L, clicks.get(1).params.getLong("position"));

        List<FirebaseAnalytics.Event> sessions = AnalyticsTestSupport.events(service, "page_session");
        assertEquals(1, sessions.size());
        assertEquals("list", sessions.get(0).params.getString("page"));
        // Both clicks made between start and end are counted in the session event.
        assertEquals(2L, sessions.get(0).params.getLong("clicks"));
    }

    @Test
    public void firstClickOfASessionIsReportedOnce() {
        AnalyzeSessionLog session = new AnalyzeSessionLog();
        // Before start the click is ignored, so "p2" becomes the first click.
        session.record("p1");                              // not started
        session.start();
        session.record("p2");
        // A later click in the same session adds no second session_first_click.
        session.onArtworkClicked("p3");
        session.release();

        List<FirebaseAnalytics.Event> first = AnalyticsTestSupport.events(service, "session_first_click");
        assertEquals(1, first.size());
        assertEquals("p2", first.get(0).params.getString("pic_id"));
    }

    @Test
    public void cancelledPageRequestIsSkippedAndCacheErrorCountsAsReported() {
        ListRequestAnalyze.Record record = new ListRequestAnalyze.Record();
        record.start(false);
        // "Canceled" is the message OkHttp gives a cancelled call, which the record treats as a
        // skip, not a failure.
        record.onFailure(new IOException("Canceled"));
        record.finish(false);
        assertTrue(record.isSkipped());
        assertTrue(AnalyticsTestSupport.events(service, "list_request_pics").isEmpty());

        ListRequestAnalyze.Session session = new ListRequestAnalyze.Session();
        session.start();
        assertFalse(session.isReported());
        // An error already counts as the session's report.
        session.setError(new IllegalStateException("db"));
        assertTrue(session.isReported());
        session.setResult(false);
        // Across the error and both results only one list_request_category event is logged, with
        // result "fail"; the later success adds none.
        session.setResult(true);
        List<FirebaseAnalytics.Event> results = AnalyticsTestSupport.events(service, "list_request_category");
        assertEquals(1, results.size());
        assertEquals("fail", results.get(0).params.getString("result"));
    }
}
