/*
 * Job tests of the activity pack page, run on Robolectric against StubGameServer. They cover the
 * page listing a pack's header and levels, a link to a missing pack closing with result 3, the
 * summary screen opening only once a loaded pack has set its text, and a full play-through from
 * the Explore tab. The play-through colours each level picture, passes its finish page and checks
 * the footer, the summary and its share. Each test builds the activities itself from the intents
 * the app started, which nextStarted picks out.
 */
package com.minovex.business.activities;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.color.draw.FinishColoringActivity;
import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * An activity pack page shows its header and levels; a missing pack from a link gives 3.
 * The summary it loads is what lets the summary screen open.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexibleActivitiesJobTest {

    private static Intent intent(String activitiesId, boolean fromLink) {
        // Every test that builds the page goes through here, so prepare always runs first.
        prepare();
        return new Intent(RuntimeEnvironment.getApplication(), FlexibleActivitiesActivity.class)
                .putExtra("activities_id", activitiesId).putExtra("id", "topic_challenge").putExtra("from_link", fromLink);
    }

    @Test
    public void activityPageShowsLevels() {
        FlexibleActivitiesActivity page = Robolectric.buildActivity(FlexibleActivitiesActivity.class,
                intent("act1", false)).setup().get();
        // Two or more items means the header plus at least one level.
        RecyclerView list = await(() -> findView(page.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 2));
        assertNotNull("header and levels are listed", list);
        // Tapped through the window, so the page's own Back handling decides.
        tap(page, page.findViewById(R.id.back));
        assertTrue("a tap on Back closes the page", page.isFinishing());
    }

    /** The summary screen opens only once a loaded pack has given its summary text. */
    @Test
    public void summaryOpensOnlyWithText() {
        // Cleared because the summary is shared static state that an earlier test may have set.
        ActivitiesRuntime.summary = null;
        ActivitiesSummaryActivity.start(RuntimeEnvironment.getApplication());
        // With no summary text the start call opens nothing.
        assertNull("no summary yet, no screen", nextStarted(RuntimeEnvironment.getApplication(), ActivitiesSummaryActivity.class));
        FlexibleActivitiesActivity page = Robolectric.buildActivity(FlexibleActivitiesActivity.class,
                intent("act1", false)).setup().get();
        // The text comes from the pack the page loads, so this waits until loading has set it.
        assertTrue(awaitTrue(() -> "You coloured every shape!".equals(ActivitiesRuntime.summary)));
        ActivitiesSummaryActivity.start(page);
        assertNotNull(nextStarted(RuntimeEnvironment.getApplication(), ActivitiesSummaryActivity.class));
    }

    /** A challenge from the Explore tab opens its level's pictures for colouring. */
    @Test
    public void challengePictureFromExploreOpensForColouring() {
        assertTrue(tapInExplore(startMain(), "Shapes challenge"));
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), FlexibleActivitiesActivity.class));
        FlexibleActivitiesActivity page = Robolectric.buildActivity(FlexibleActivitiesActivity.class, open).setup().get();
        // The level grid is told apart from other lists by its id and by its parent directly
        // holding the description view.
        RecyclerView grid = await(() -> findView(page.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getId() == R.id.recyclerView && ((View) r.getParent()).findViewById(R.id.desc) != null
                        && ((View) r.getParent()).findViewById(R.id.desc).getParent() == r.getParent()));
        tapPicture(grid, 0);
        Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
        assertNotNull("the level's picture opens for colouring", colour);
        openColouring(colour);
    }

    @Test
    public void linkToMissingActivityGivesResult3() {
        // An id the server has no pack for, opened as from a link.
        FlexibleActivitiesActivity page = Robolectric.buildActivity(FlexibleActivitiesActivity.class,
                intent("missing", true)).setup().get();
        assertTrue("the screen closes", awaitTrue(page::isFinishing));
        assertEquals(3, shadowOf(page).getResultCode());
    }

    /**
     * From the Explore tab a user plays the challenge: the footer first only says it
     * opens after every challenge, then each picture is coloured and the footer opens the summary.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userPlaysChallengeToSummary() throws Exception {
        // Kept as a controller so the main screen can be paused and stopped behind the challenge
        // page.
        ActivityController<MainActivity> main = startMainController();
        assertTrue(tapInExplore(main.get(), "Shapes challenge"));
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), FlexibleActivitiesActivity.class));
        main.pause().stop(); // behind the challenge page, as on the device
        FlexibleActivitiesActivity page = Robolectric.buildActivity(FlexibleActivitiesActivity.class, open).setup().get();
        RecyclerView list = await(() -> findView(page.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getId() == R.id.recyclerView && r.getAdapter() != null && r.getAdapter().getItemCount() >= 3));
        Runnable tapFooter = () -> {
            // Scrolling to the last item lays out the footer; the extra scroll by a full height
            // makes sure it is shown completely.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            settle(300);
            list.scrollBy(0, list.getHeight()); // to the list's end
            tap(page, await(() -> findView(list, View.class, v -> v.getId() == R.id.leftImage && v.isShown())));
        };
        tapFooter.run();
        // Before every challenge is done the footer only shows this toast.
        assertEquals(page.getString(R.string.open_after_finish_all_challenge), ShadowToast.getTextOfLatestToast());
        // No summary screen has been started yet.
        assertNull(nextStarted(RuntimeEnvironment.getApplication(), ActivitiesSummaryActivity.class));
        // Three rounds, one per level picture the pack is expected to hold.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(1);
            // The inner picture grid, not the outer list that shares its id.
            RecyclerView grid = await(() -> findView(list, RecyclerView.class, r -> r != list && r.getId() == R.id.recyclerView && r.isShown()));
            tapPicture(grid, i);
            Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
            assertNotNull("picture " + i + " opens for colouring", colour);
            ColorDrawActivity draw = Robolectric.buildActivity(ColorDrawActivity.class, colour).setup().get();
            colourByTaps(draw, null);
            // A fully coloured picture starts its finish page.
            Intent finish = await(() -> nextStarted(RuntimeEnvironment.getApplication(), FinishColoringActivity.class));
            assertNotNull("picture " + i + " is coloured", finish);
            FinishColoringActivity finishPage = Robolectric.buildActivity(FinishColoringActivity.class, finish).setup().get();
            View next = finishPage.findViewById(R.id.tvContinue);
            // The wait's result is not checked; the tap after it shows whether Continue works.
            awaitTrue(next::isShown);
            tap(finishPage, next);
            // Continue closes the finish page.
            assertTrue(finishPage.isFinishing());
            // Lets the challenge page update its progress before the next round.
            settle(1000);
        }
        // Every challenge is now done, so the same tap should open the summary.
        tapFooter.run();
        Intent summary = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ActivitiesSummaryActivity.class));
        assertNotNull("once every challenge is done the footer opens the summary", summary);
        ActivitiesSummaryActivity summaryPage = Robolectric.buildActivity(ActivitiesSummaryActivity.class, summary).setup().get();
        View text = summaryPage.findViewById(R.id.tipText);
        assertTrue("the summary is shown", awaitTrue(text::isShown));

        // Its Share hands the page's picture to other apps through the app's FileProvider
        View share = summaryPage.findViewById(R.id.titleText);
        assertTrue(awaitTrue(share::isShown));
        tap(summaryPage, share);
        // Taken unfiltered, since nextStarted drops intents that name no component.
        Intent sent = await(() -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNotNull("the share is started", sent);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared picture is a content URI whose authority is the app's FileProvider.
        assertEquals("com.paintitfunny.colorbynumber.fileprovider", stream.getAuthority());
    }
}
