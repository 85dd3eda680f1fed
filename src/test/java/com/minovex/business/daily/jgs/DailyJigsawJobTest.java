package com.minovex.business.daily.jgs;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.color.draw.ColorDrawActivity;
import com.minovex.business.main.MainActivity;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J32: the jigsaw topic page shows its pack of four pieces. */
@RunWith(RobolectricTestRunner.class)
public class DailyJigsawJobTest {

    @Test
    public void jigsawPageShowsPack() {
        prepare();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class)
                .putExtra("topic", "topic_jigsaw").putExtra("pack", "jig1").putExtra("posi", 0)
                .putExtra("name", "").putExtra("fromLink", false);
        DailyJigsawActivity jigsaw = Robolectric.buildActivity(DailyJigsawActivity.class, intent).setup().get();
        RecyclerView rows = await(() -> findView(jigsaw.getWindow().getDecorView(), RecyclerView.class,
                r -> r.getAdapter() != null && r.getAdapter().getItemCount() >= 1));
        assertNotNull("the pack rows are listed", rows);
    }

    @Test
    public void jigsawPieceFromExploreOpensForColouring() {
        RecyclerView list = openExplore(startMain());
        list.scrollToPosition(4);
        View row = await(() -> findView(list, View.class, v -> v.getId() == R.id.card_rect && v.isShown()));
        row.performClick();
        Intent open = await(() -> nextStarted(RuntimeEnvironment.getApplication(), DailyJigsawActivity.class));
        DailyJigsawActivity jigsaw = Robolectric.buildActivity(DailyJigsawActivity.class, open).setup().get();
        View piece = await(() -> findView(jigsaw.getWindow().getDecorView(), View.class,
                v -> v.getId() == R.id.item_1 && v.isShown()));
        piece.performClick();
        Intent colour = await(() -> nextStarted(RuntimeEnvironment.getApplication(), ColorDrawActivity.class));
        assertNotNull("the piece opens for colouring", colour);
        assertEquals(8, colour.getIntExtra("from_type", 0));
        openColouring(colour);
    }
}
