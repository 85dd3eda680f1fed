/*
 * Runs the PicAdLoader singleton through load, reward and dialog-back, recording every result code
 * its listener receives. tearDown destroys the singleton so its state and listener do not carry
 * into later tests.
 */
package com.minovex.business.library.ad;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

/**
 * The rewarded-picture ad: with no ad to be had the picture opens anyway (6), a reward opens it
 * (1) and leaving the ad dialog closes the flow (4).
 */
@RunWith(RobolectricTestRunner.class)
public class PicAdLoaderTest {
    private final List<Integer> results = new ArrayList<>();

    @After
    public void tearDown() {
        PicAdLoader.getInstance().destroy();
    }

    @Test
    public void resultsFollowTheAdFlow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PicAdLoader loader = PicAdLoader.getInstance();
        // init comes before the listener and the load, binding the loader to this activity.
        loader.init(activity);
        loader.setResultListener(results::add);

        loader.loadAd("p001", activity);
        loader.onRewardReady();
        loader.onDialogBack();

        // One result per step: the reward gives 1 and back gives 4. The load's result depends on
        // whether an ad can be had, so either RESULT_NO_AD or RESULT_LOAD_AND_SHOW is accepted.
        assertEquals(3, results.size());
        assertEquals(1, (int) results.get(1));
        assertEquals(4, (int) results.get(2));
        int first = results.get(0);
        if (first != PicAdLoader.RESULT_NO_AD && first != PicAdLoader.RESULT_LOAD_AND_SHOW) {
            throw new AssertionError("unexpected first result " + first);
        }
    }
}
