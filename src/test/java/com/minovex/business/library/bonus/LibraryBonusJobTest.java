package com.minovex.business.library.bonus;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J14: the bonus page with no bonus pictures shows its empty view, whose button opens the store. */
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
        assertTrue("the empty view shows", awaitTrue(() -> empty.getVisibility() == View.VISIBLE));
        empty.findViewById(R.id.tv_get_now).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().contains("id=" + main.getPackageName()));
    }
}
