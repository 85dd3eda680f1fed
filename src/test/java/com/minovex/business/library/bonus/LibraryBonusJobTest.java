/*
 * Covers the bonus page in two ways. The first adds a LibraryBonusFragment directly, marks it
 * primary and taps the empty view's button, expecting an ACTION_VIEW intent whose data names this
 * package. The second stores a bonus link, launches MainActivity with it and follows the whole
 * flow: the bonus tab is selected, the claim dialog reports two pictures, the link is consumed,
 * the list shows them and one pl_cache row is kept.
 */
package com.minovex.business.library.bonus;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.minovex.business.main.MainActivity;
import com.minovex.data.repository.DataRepository;
import com.minovex.data.deeplink.DeeplinkData;
import com.minovex.ui.dialog.BonusClaimDialog;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The bonus page with no bonus pictures shows its empty view, whose button opens the store; a
 * bonus link reaches the claim.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryBonusJobTest {

    @Test
    public void emptyBonusPageOffersTheStore() {
        MainActivity main = startMain();
        LibraryBonusFragment bonus = new LibraryBonusFragment();
        // added as LibraryFragment's pager adds the bonus page, then made the primary page
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bonus).commitNow();
        bonus.onChanged(true);
        View empty = bonus.getView().findViewById(R.id.emptyFrame);
        // Polls because the page decides on the empty view only after loading.
        assertTrue("the empty view shows", awaitTrue(() -> empty.getVisibility() == View.VISIBLE));
        empty.findViewById(R.id.tv_get_now).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The data string is used as the failure message, so a failing check shows the store link
        // that was built.
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + main.getPackageName()));
    }

    /** A bonus link the app was opened with selects the bonus tab, which runs the claim. */
    @Test
    public void bonusLinkSelectsTheBonusTabAndClaims() {
        DeeplinkData data = DeeplinkManager.parse(Uri.parse("pbn://bonus?id=b100"));
        // stored as the splash stores it, then the main screen opened as the jump screen opens it
        DeeplinkManager.getInstance().store(data);
        // prepare() supplies the context. The same data also travels in the "deeplinkData" extra.
        Intent intent = new Intent(prepare(), MainActivity.class).putExtra("deeplinkData", data);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        LibraryBonusFragment bonus = await(() -> findFragment(main, LibraryBonusFragment.class));
        assertNotNull("the bonus tab is made", bonus);
        ViewPager pager = bonus.getParentFragment().getView().findViewById(R.id.viewPager);
        // Index 3 is the bonus tab, after the three server categories.
        assertTrue("the bonus tab is selected", awaitTrue(() -> pager.getCurrentItem() == 3));
        assertTrue("the claim dialog shows", awaitTrue(() -> ShadowDialog.getLatestDialog() instanceof BonusClaimDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        // take returning null shows the bonus page has already consumed the stored link.
        assertNull("the link is taken", DeeplinkManager.getInstance().take("bonus"));
        // the server's bonus b100 (two pictures) is claimed, listed and kept in pl_cache
        String done = main.getString(R.string.common_bonus_claim_done, 2);
        assertTrue(done, awaitTrue(() -> findView(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                TextView.class, t -> done.contentEquals(t.getText())) != null));
        RecyclerView list = findView(bonus.getView(), RecyclerView.class, r -> r.getAdapter() != null);
        // 3 = one placeholder row + the two claimed pictures.
        assertEquals("the placeholder and the two pictures", 3, list.getAdapter().getItemCount());
        // The lookup is keyed by the bonus id b100. A single row means the claim was cached once.
        assertEquals(1, DataRepository.getInstance().getDatabase().plCacheDao().getByUrl("b100").size());
    }
}
