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
}
