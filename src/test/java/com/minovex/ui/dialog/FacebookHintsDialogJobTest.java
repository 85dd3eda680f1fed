/*
 * Tests the hints gift dialog end to end on a Robolectric main screen. openFromDeeplink stores a
 * "hints" deeplink before the main screen starts, then expects that screen to show
 * FacebookHintsDialog. shownText and the count lookup poll the dialog's view tree through
 * JobTestWait.until, because its content appears only after the server answers. tap sends a real
 * down/up touch pair, so hit testing and layout take part, unlike performClick. The link id
 * decides the outcome the tests expect: "link1" can be claimed, while "used" is reported as not
 * open yet.
 */
package com.minovex.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.minovex.JobTestWait;
import com.minovex.business.ScreenTestSupport;
import com.minovex.business.library.bonus.DeeplinkCache;
import com.minovex.business.library.bonus.DeeplinkManager;
import com.minovex.business.pay.CoinManager;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * A "hints" deeplink pending when the main screen opens shows the hints gift dialog, which asks
 * the server (stand-in) about the link; opening the gift adds its hints to the wallet once.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookHintsDialogJobTest {

    @After
    public void tearDown() {
        // Clears the stored "hints" link so it cannot reach the next test's main screen.
        DeeplinkCache.getInstance().clear("hints");
    }

    private static Dialog openFromDeeplink(String linkId) {
        // The link is stored after prepare and before startMain, because the dialog is expected to
        // appear for a link already pending when the main screen opens.
        ScreenTestSupport.prepare();
        DeeplinkManager.getInstance().store(new DeeplinkData("hints", linkId));
        ScreenTestSupport.startMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("the hints dialog is shown on the main screen", dialog instanceof FacebookHintsDialog);
        return dialog;
    }

    private static TextView shownText(Dialog dialog, int res) {
        String text = RuntimeEnvironment.getApplication().getString(res);
        // Polls until a shown TextView has exactly the resource's text; contentEquals lets styled
        // text match the plain string.
        return JobTestWait.until(() -> ScreenTestSupport.findView(dialog.getWindow().getDecorView(),
                TextView.class, v -> v.isShown() && text.contentEquals(v.getText())));
    }

    /** A finger's tap at the centre of view, sent through the dialog's window; the view must lie inside it. */
    private static void tap(Dialog dialog, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = dialog.getWindow().getDecorView();
        // Centre in window coordinates: a 200 × 80 view at (100, 400) is tapped at (200, 440).
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        // A point outside the decor view would hit nothing, so without this check the tap would
        // silently do nothing.
        assertTrue("the view lies inside the window", x < window.getWidth() && y < window.getHeight());
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, so the pair reads as a tap.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ScreenTestSupport.settle(600);
    }

    @Test
    public void openingTheGiftAddsItsHintsOnce() {
        Dialog dialog = openFromDeeplink("link1");
        int before = CoinManager.getCoins();

        // fb_hint_count formatted with 2 and 8, the counts the server is expected to report for
        // this link.
        String count = RuntimeEnvironment.getApplication().getString(R.string.fb_hint_count, 2, 8);
        TextView countText = JobTestWait.until(() -> ScreenTestSupport.findView(dialog.getWindow().getDecorView(),
                TextView.class, v -> v.getVisibility() == View.VISIBLE && count.contentEquals(v.getText())));
        assertNotNull("the server's counts are shown", countText);

        TextView open = shownText(dialog, R.string.pbn_main_banner_btn_open);
        assertNotNull(open);
        // Checks layout as well as content: the button's top edge must be at or below the bottom
        // edge of the counts.
        assertTrue("the button sits below the counts", open.getTop() >= countText.getBottom());
        tap(dialog, open);

        int gained = CoinManager.getCoins() - before;
        // Either amount is accepted, so only the range is checked.
        assertTrue("the link gives 1 or 2 hints, got " + gained, gained == 1 || gained == 2);
        // Claiming is expected to record "1" in Prefs under the link id.
        assertEquals("the link is marked claimed", "1", Prefs.getString("link1"));
        TextView collect = shownText(dialog, R.string.collect);
        assertNotNull(collect);
        View bonus = dialog.findViewById(R.id.bonusText);
        assertTrue("the bonus is shown", bonus.isShown());
        // The bonus text's parent is compared, not the text itself, so the counts must sit below
        // the whole bonus block.
        assertTrue("the counts lie below the bonus", countText.getTop() >= ((View) bonus.getParent()).getBottom());
        collect.performClick();
        assertFalse("Collect closes the dialog", dialog.isShowing());

        ScreenTestSupport.startMain();
        // Starting the main screen again must not reopen the hints dialog, which shows the link
        // was consumed.
        assertFalse("the link is acted on once: a later main screen runs its update check instead",
                ShadowDialog.getLatestDialog() instanceof FacebookHintsDialog);
    }

    @Test
    public void linkNotOpenYetShowsTheStatusAndGivesNothing() {
        Dialog dialog = openFromDeeplink("used");
        int before = CoinManager.getCoins();

        assertNotNull(shownText(dialog, R.string.fb_hint_early));
        assertNotNull("only OK is offered", shownText(dialog, R.string.pbn_common_btn_ok));
        // An unopened link leaves both the wallet and the claim record untouched.
        assertEquals(before, CoinManager.getCoins());
        assertNull(Prefs.getString("used"));
    }
}
