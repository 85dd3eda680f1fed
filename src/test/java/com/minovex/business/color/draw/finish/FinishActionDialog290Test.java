/*
 * Builds the finish page's action dialog from share or download params on a Robolectric activity,
 * then checks which rows are shown, what the first row says and which action tag a tap reports.
 * Each test fills a params object, creates the dialog through the factory, attaches a listener
 * that appends tags to a list, shows the dialog and then inspects its views by id. JUnit makes a
 * new instance per test, so the tag list starts empty each time.
 */
package com.minovex.business.color.draw.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The finish page's save/share sheet: the rows follow the params and a tap reports its action. */
@RunWith(RobolectricTestRunner.class)
public class FinishActionDialog290Test {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Tags reported by the dialog's listener in tap order; comparing with a singleton list checks
     * that exactly one report was made.
     */
    private final List<FinishActionDialog290.ACTION_TAG> tags = new ArrayList<>();

    @Test
    public void shareWithoutVideoHidesTheVideoRowAndReportsThePicture() {
        FinishActionDialog290.ShareParams params = new FinishActionDialog290.ShareParams();
        params.hasPic = true;
        params.hasQuotes = true;
        FinishActionDialog290 dialog = FinishActionDialog290.create(activity, params)
                .setActionListener((d, tag) -> tags.add(tag));
        dialog.show();

        // With hasVideo left false, the video row f_2 is GONE and the first row is labelled with
        // the share-picture string.
        assertEquals(View.GONE, dialog.findViewById(R.id.f_2).getVisibility());
        assertEquals(activity.getString(R.string.pbn_colorfinish_share_pic),
                ((TextView) dialog.findViewById(R.id.tv_1)).getText().toString());
        // The tap on the picture row must both report SHARE_PIC and dismiss the dialog, as the
        // isShowing check afterwards confirms.
        dialog.findViewById(R.id.f_1).performClick();

        assertEquals(Collections.singletonList(FinishActionDialog290.ACTION_TAG.SHARE_PIC), tags);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tiktokVideoRowReportsTheTiktokShare() {
        FinishActionDialog290.ShareParams params = new FinishActionDialog290.ShareParams();
        params.hasPic = true;
        params.hasQuotes = true;
        // hasVideo together with isTiktok makes f_2 visible, and tapping it reports
        // SHARE_VIDEO_TIKTOK.
        params.hasVideo = true;
        params.isTiktok = true;
        FinishActionDialog290 dialog = FinishActionDialog290.create(activity, params)
                .setActionListener((d, tag) -> tags.add(tag));
        dialog.show();

        assertEquals(View.VISIBLE, dialog.findViewById(R.id.f_2).getVisibility());
        dialog.findViewById(R.id.f_2).performClick();

        assertEquals(Collections.singletonList(FinishActionDialog290.ACTION_TAG.SHARE_VIDEO_TIKTOK), tags);
    }

    /**
     * Download params with hasPic but without hasQuotes: the test passes only if create or show
     * throws a RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void downloadWithoutQuotesIsRefused() {
        FinishActionDialog290.DownloadParams params = new FinishActionDialog290.DownloadParams();
        params.hasPic = true;
        FinishActionDialog290.create(activity, params).show();
    }
}
