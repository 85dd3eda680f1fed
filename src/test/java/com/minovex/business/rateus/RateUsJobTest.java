/*
 * Drives RateUsManager through state kept in Prefs and the manager itself. Each
 * evaluateEligibility call records a finished picture id in the SP_KEY_DETAIL list. tryShow, given
 * a tag, a main-looper Handler and an attached Fragment, returns non-null and shows a RateUsDialog
 * only while a prompt is due. The tests read the list back from Prefs, click the dialog's rate
 * card, and check that nothing becomes due afterwards.
 */
package com.minovex.business.rateus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rate-us prompt: finishing the fourth distinct picture makes it due, the next screen resume
 * shows it, and once a rating is chosen it is never due again.
 */
@RunWith(RobolectricTestRunner.class)
public class RateUsJobTest {

    /**
     * Builds a fully set-up FragmentActivity and commits a headless fragment tagged "self" with
     * commitNow, so it is attached before tryShow sees it; each call gives a fresh screen, like a
     * new resume.
     */
    private static Fragment screen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "self").commitNow();
        return fragment;
    }

    @Test
    public void fourthFinishedPictureBringsThePrompt() {
        Handler handler = new Handler(Looper.getMainLooper());
        // "p2" is finished twice, yet the stored list reads "p1;p2;p3", so duplicates are dropped
        // and three distinct ids are one short of making the prompt due.
        for (String id : new String[]{"p1", "p2", "p2", "p3"}) {
            RateUsManager.evaluateEligibility(id);
        }
        assertEquals("p1;p2;p3", Prefs.getString(RateUsManager.SP_KEY_DETAIL, ""));
        assertNull("three distinct pictures are not enough", RateUsManager.tryShow("self", handler, screen()));

        RateUsManager.evaluateEligibility("p4");
        assertNotNull(RateUsManager.tryShow("self", handler, screen()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RateUsDialog);
        assertTrue(dialog.isShowing());
        // A second tryShow right after a successful one returns null, so showing the dialog uses
        // up the due prompt.
        assertNull("shown once per due prompt", RateUsManager.tryShow("self", handler, screen()));

        // Play is not installed here, so the rating ends with the "no Google Play" toast
        dialog.findViewById(R.id.cv_rateus).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(dialog.getContext().getString(R.string.pbn_err_msg_google_play_not_available),
                ShadowToast.getTextOfLatestToast());
        // This flag is what keeps the prompt away for good: the fifth distinct picture below would
        // otherwise count toward a new prompt.
        assertTrue(RateUsManager.hasClickedRateUs());

        RateUsManager.evaluateEligibility("p5");
        assertNull("never due again after a rating", RateUsManager.tryShow("self", handler, screen()));
    }

    @Test
    public void atMostTwoAlerts() {
        // Two increments reach the alert limit, so the four distinct finishes after them neither
        // make the prompt due nor get recorded; the detail list stays "".
        RateUsManager.incrementAlertCount();
        RateUsManager.incrementAlertCount();
        for (String id : new String[]{"a", "b", "c", "d"}) {
            RateUsManager.evaluateEligibility(id);
        }
        assertNull(RateUsManager.tryShow("self", new Handler(Looper.getMainLooper()), screen()));
        assertEquals("", Prefs.getString(RateUsManager.SP_KEY_DETAIL, ""));
    }
}
