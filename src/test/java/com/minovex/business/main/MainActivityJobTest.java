/*
 * Starts MainActivity under Robolectric through ScreenTestSupport and StubGameServer, and checks
 * what the screen does at launch given shared state set beforehand. That state covers the tab
 * chosen through the intent or selectTabWithScroll and read back with onLaunched, and the
 * Challenge bubble driven by a static flag and a stored value. It also covers the hint gift keyed
 * on a Prefs counter, a coloring link stored in DeeplinkManager, and a pending achievement from
 * UserAchieveManager. Much of this state lives in singletons and preferences, so tests restore
 * what they change, and tearDown clears the coloring link and the showPrepareDialog entry after
 * each test.
 */
package com.minovex.business.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.minovex.JobTestWait;
import com.minovex.business.ScreenTestSupport;
import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.preview.PreviewActivity;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.tips.TipsManager;
import com.minovex.business.library.bonus.DeeplinkCache;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.pay.CoinManager;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.common.base.StringStore;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.data.repository.CategoryRepository;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.UserAchieveManager;
import com.minovex.library.base.Prefs;
import com.minovex.server.StubGameServer;
import com.minovex.ui.dialog.AchieveDialog;
import com.minovex.ui.dialog.ColoringLinkDialog;
import com.paintitfunny.colorbynumber.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The main screen as the splash opens it: its tabs and the Challenge bubble over Explore, the
 * launch-time hint gift and guide counter, a pending colouring link and the achievement
 * pop-ups.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityJobTest {

    @After
    public void tearDown() {
        // DeeplinkCache and StringStore are reached statically and outlive a single test, so an
        // unused link or a stored dialog flag would otherwise carry into the next test.
        DeeplinkCache.getInstance().clear("coloring");
        StringStore.remove("showPrepareDialog");
    }

    /**
     * Creates an empty file after making its parent directories; the assertion accepts an existing
     * file because createNewFile returns false when the file is already there.
     */
    private static void touch(File file) throws Exception {
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile() || file.exists());
    }

    // ---------------------------------------------------------------- tabs

    @Test
    public void tabFromTheIntentOpensAndDailyIsRefusedWithoutACategory() {
        Application app = ScreenTestSupport.prepare();
        // extraTab 2 asks for the My Works tab; fromNotification is set to 0, as in the other
        // launch intents of these tests.
        Intent intent = new Intent(app, MainActivity.class).putExtra("fromNotification", 0).putExtra("extraTab", 2);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ScreenTestSupport.settle(300);
        // onLaunched is read throughout as the index of the tab now showing.
        assertEquals("My Works from extraTab", 2, main.onLaunched());

        // Tab 0 has no precondition, so selecting it must succeed directly.
        main.selectTabWithScroll(0, false);
        assertEquals(0, main.onLaunched());

        // no category selected: no daily data to show (the selection is put back for later tests)
        List<CategoryEntity> cleared = new ArrayList<>();
        // Unselecting repeats until getSelectedCategory returns null, which covers more than one
        // flagged category; each one is kept so it can be flagged again afterwards.
        for (CategoryEntity c; (c = CategoryRepository.getInstance().getSelectedCategory()) != null; ) {
            c.setSelected(false);
            cleared.add(c);
        }
        // finally runs even when an assertion throws, so a failure here cannot leave the
        // categories unselected.
        try {
            main.selectTabWithScroll(1, false);
            assertEquals("the daily tab is refused", 0, main.onLaunched());
            // The refusal shows only as a toast with the no-daily-data message while onLaunched
            // stays at 0.
            assertEquals(app.getString(R.string.pbn_err_msg_no_daily_data), ShadowToast.getTextOfLatestToast());
        } finally {
            for (CategoryEntity c : cleared) {
                c.setSelected(true);
            }
        }
    }

    /** The Challenge bubble shown on the bottom bar, or null. */
    private static TextView challengeBubble(MainActivity main) {
        // Matching on isShown as well as text means a bubble that is attached but hidden, itself
        // or through a parent, counts as absent.
        return ScreenTestSupport.findView(main.findViewById(R.id.tabLayout), TextView.class,
                t -> "Challenge".contentEquals(t.getText()) && t.isShown());
    }

    /** The main screen of a new process (the challenge is asked for once a process), once it is answered. */
    private static MainActivity startMainInNewProcess() {
        // BottomBarBubbleManager keeps a static requested flag; clearing it by reflection makes
        // this start behave like a fresh process that has not asked for the challenge yet.
        ReflectionHelpers.setStaticField(BottomBarBubbleManager.class, "requested", false);
        // Requests are cleared so the wait below sees only the /newChallenge call made by this
        // start.
        StubGameServer.requests.clear();
        MainActivity main = ScreenTestSupport.startMain();
        // Waiting for the request rather than the bubble lets callers also assert that no bubble
        // appears once the answer is in.
        assertTrue(ScreenTestSupport.awaitTrue(() -> StubGameServer.requests.toString().contains("/newChallenge")));
        return main;
    }

    @Test
    public void challengeBubbleShowsOverExploreUntilExploreIsOpened() {
        MainActivity main = startMainInNewProcess();
        TextView bubble = ScreenTestSupport.await(() -> challengeBubble(main));
        assertNotNull("the Challenge bubble shows", bubble);
        // The tab layout's first child holds the tab views, and index 1 is the Explore tab whose
        // horizontal bounds the bubble must fall within.
        View explore = ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1);
        // Only the left edge is checked: it must be at or after Explore's left edge and strictly
        // before its right edge.
        assertTrue("over Explore", bubble.getLeft() >= explore.getLeft() && bubble.getLeft() < explore.getRight());
        ScreenTestSupport.preloadExplore();
        ScreenTestSupport.tap(main, explore);
        // Index 1 confirms the tap opened Explore before the bubble is looked for again.
        assertEquals(1, main.onLaunched());
        assertNull("gone once Explore is open", challengeBubble(main));

        MainActivity again = startMainInNewProcess();
        // JobTestWait.until gets a 2000 ms limit to give the bubble time to appear, so a null
        // result means none showed, not none yet.
        assertNull("the same challenge shows no bubble", JobTestWait.until(() -> challengeBubble(again), 2000));

        // the server's challenge is newer than the one last seen
        Prefs.putLong("ac_l_m_t", Prefs.getLong("ac_l_m_t", 0L) - 1);
        // A third fresh process in which only the lowered ac_l_m_t value differs from the second,
        // so the bubble's return is down to that value.
        MainActivity newer = startMainInNewProcess();
        assertNotNull("a newer challenge shows it again", ScreenTestSupport.await(() -> challengeBubble(newer)));
    }

    // ---------------------------------------------------------------- launch housekeeping

    @Test
    public void hintGiftIsGivenOnceAndTheGuideCounterMovesOn() {
        ScreenTestSupport.prepare();
        // FIRST_UPDATE_290_RUN_DAY starts at 1, and the launch is expected to move it to 2.
        Prefs.putInt("FIRST_UPDATE_290_RUN_DAY", 1);
        // The wallet starts empty, so the count after the launch is the gift alone.
        assertEquals(0, CoinManager.getCoins());

        ScreenTestSupport.startMain();
        assertEquals("3 hints on the first start", 3, CoinManager.getCoins());
        assertTrue(TipsManager.isTipsGiftReceived());
        // The counter went from 1 to 2 during this launch.
        assertEquals(2, Prefs.getInt("FIRST_UPDATE_290_RUN_DAY", 0));

        // A second start, with the gift already recorded by TipsManager, must leave the count at
        // 3.
        ScreenTestSupport.startMain();
        assertEquals("no second gift", 3, CoinManager.getCoins());
    }

    // ---------------------------------------------------------------- colouring link

    @Test
    public void colouringLinkToAPictureOnTheDeviceGoesToMyWorks() throws Exception {
        Application app = ScreenTestSupport.prepare();
        ImgEntity picture = new ImgEntity();
        picture.setId("cl1");
        picture.setType("normal");
        // The picture row is inserted off the main thread and join() waits for it, so the row
        // exists when the link is resolved.
        Thread insert = new Thread(() -> DataRepository.getInstance().getDatabase().imgDao()
                .insertAll(Collections.singletonList(picture)));
        insert.start();
        insert.join();
        // The region, colour-data and origin files make the picture count as fully prepared on the
        // device, which sends the link to My Works rather than to a download.
        touch(ArtifactFiles.getRegionFile("cl1"));
        touch(ArtifactFiles.colorDataFile("cl1"));
        touch(ArtifactFiles.getOriginFile("cl1", false));
        // The link is stored before the main screen starts, as a pending coloring entry for the
        // launch to take.
        DeeplinkManager.getInstance().store(new DeeplinkData("coloring", "cl1"));

        MainActivity main = ScreenTestSupport.startMain();
        assertEquals("fully prepared: My Works", 2, main.onLaunched());
        // getPending returns null once the launch has taken the link, so it is not handled a
        // second time.
        assertNull("the link is used up", DeeplinkCache.getInstance().getPending("coloring"));
        // My Works takes the picture and opens it
        Intent preview = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, PreviewActivity.class));
        assertNotNull(preview);
        // The basep extra carries the opened picture's id; matching cl1 shows the linked picture,
        // and not another work, was opened.
        assertEquals("cl1", ((PreviewActivity.EnterBaseParam) preview.getSerializableExtra("basep")).id);
        // For a prepared picture no showPrepareDialog entry is stored.
        assertNull(StringStore.get("showPrepareDialog"));
    }

    @Test
    public void colouringLinkToAMissingPictureDownloadsItOpensItAndOpensItAgain() {
        Application app = ScreenTestSupport.prepare();
        // p003 has no files made here, so the link leads to the download dialog instead of My
        // Works.
        DeeplinkManager.getInstance().store(new DeeplinkData("coloring", "p003"));

        MainActivity main = ScreenTestSupport.startMain();
        // ShadowDialog records every dialog shown; the filter keeps a ColoringLinkDialog that is
        // still showing, or yields null.
        Dialog dialog = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof ColoringLinkDialog && d.isShowing()).findFirst().orElse(null);
        assertNotNull("the download is offered", dialog);
        // The screen stays on tab 0 while the dialog is up, and the link has already been taken
        // from the cache.
        assertEquals(0, main.onLaunched());
        assertNull(StringStore.get("showPrepareDialog"));
        assertNull(DeeplinkCache.getInstance().getPending("coloring"));
        // "Color now", tapped in the dialog's window
        View colorNow = ScreenTestSupport.findView(dialog.getWindow().getDecorView(), Button.class, b -> true);
        int[] at = new int[2];
        // getLocationInWindow gives the button's top-left corner in the dialog window; the touch
        // lands 5 px right of and below it.
        colorNow.getLocationInWindow(at);
        // A DOWN then an UP at the same point, dispatched through the decor view, makes a tap that
        // reaches the button through normal touch handling instead of performClick.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            dialog.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at[0] + 5, at[1] + 5, 0));
        }
        Intent open = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, ColorDrawActivity.class));
        assertNotNull("the fetched picture opens for colouring", open);
        // getIntExtra falls back to 0 when color_type is missing, so only an intent that carries 1
        // passes.
        assertEquals("its own colour type", 1, open.getIntExtra("color_type", 0));
        // openColouring runs the colouring screen from this intent, after which the picture is on
        // the device for the second link.
        ScreenTestSupport.openColouring(open);

        // the same link again: the picture is on the device, My Works opens it
        DeeplinkManager.getInstance().store(new DeeplinkData("coloring", "p003"));
        // A new main screen takes the stored link and reports tab 2, My Works.
        assertEquals(2, ScreenTestSupport.startMain().onLaunched());
        Intent preview = JobTestWait.until(() -> ScreenTestSupport.nextStarted(app, PreviewActivity.class));
        assertNotNull("opened again", preview);
        assertEquals("p003", ((PreviewActivity.EnterBaseParam) preview.getSerializableExtra("basep")).id);
    }

    // ---------------------------------------------------------------- achievements

    private static void reachAnAchievement() {
        com.minovex.data.userachieve.AchieveManager achieves = com.minovex.data.userachieve.AchieveManager.getInstance();
        // resetForNewUser, markUserChanged(false) and setAvailable(true) run in this order before
        // the event, so the finish event below can reach an achievement.
        achieves.resetForNewUser();
        achieves.markUserChanged(false);
        achieves.setAvailable(true);
        // onEvent returns true for the finish event of a1, and hasPending then confirms an
        // achievement is waiting to be shown.
        assertTrue(UserAchieveManager.getInstance().onEvent(AchieveEventData.finish("a1")));
        assertTrue(UserAchieveManager.hasPending());
    }

    @Test
    public void pendingAchievementPopsUpOnResumeAndIsMarkedShown() {
        ScreenTestSupport.prepare();
        reachAnAchievement();

        MainActivity main = ScreenTestSupport.startMain();
        // The dialog is looked up by its achieve_dlg tag in the support fragment manager.
        assertNotNull("the achievement dialog is shown",
                main.getSupportFragmentManager().findFragmentByTag("achieve_dlg"));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("achieve_dlg") instanceof AchieveDialog);
        // Showing the dialog clears the pending flag, so it does not pop up again on the next
        // resume.
        assertFalse(UserAchieveManager.hasPending());
    }

    @Test
    public void shownAchievementIsClosedWhenTheScreenIsRecreated() {
        ScreenTestSupport.prepare();
        reachAnAchievement();

        // The controller is kept so the same activity can be recreated below.
        ActivityController<MainActivity> controller = ScreenTestSupport.startMainController();
        assertTrue(controller.get().getSupportFragmentManager().findFragmentByTag("achieve_dlg") instanceof AchieveDialog);
        // recreate destroys and rebuilds the activity; the fragment manager brings the dialog
        // fragment back, and the 500 ms settle gives it time to remove itself.
        controller.recreate();
        ScreenTestSupport.settle(500);
        assertNull("restored without its listener, the dialog closes",
                controller.get().getSupportFragmentManager().findFragmentByTag("achieve_dlg"));
    }

    @Test
    public void hiddenAchievementsShowNoDialogButAreMarkedShown() {
        ScreenTestSupport.prepare();
        // setAchieve(true) is set before the achievement is reached; with it the launch shows no
        // dialog, yet still clears the pending flag.
        SettingPrefs.setAchieve(true);
        reachAnAchievement();

        MainActivity main = ScreenTestSupport.startMain();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("achieve_dlg"));
        assertFalse(UserAchieveManager.hasPending());
    }
}
