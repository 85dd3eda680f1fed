/*
 * Builds TiktokVideoShareHelper over a progress view and a label placed in a fresh activity's
 * content, with the button type given as an int. One test checks the label text after onPause for
 * type 4. The other checks that type 2 refuses exports once the helper is destroyed.
 */
package com.minovex.business.videoshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.paintitfunny.colorbynumber.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video button of the finish and preview pages. */
@RunWith(RobolectricTestRunner.class)
public class TiktokVideoShareHelperTest {

    /**
     * Field initializers run once per test, since JUnit creates a new instance for each test
     * method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TiktokProgressView progressView = new TiktokProgressView(activity);
    private final TextView label = new TextView(activity);

    /**
     * Puts both views in the activity's content before the helper is built on them.
     */
    private TiktokVideoShareHelper helper(int type) {
        FrameLayout parent = new FrameLayout(activity);
        parent.addView(progressView);
        parent.addView(label);
        activity.setContentView(parent);
        return new TiktokVideoShareHelper(activity, progressView, label, type);
    }

    @Test
    public void tiktokTypeBecomesThePlainShareOnGooglePlay() {
        TiktokVideoShareHelper helper = helper(4);
        helper.onPause();
        // Type 4 must end with the plain share text on the label.
        assertEquals(activity.getString(R.string.pbn_common_btn_share), label.getText().toString());
    }

    @Test
    public void destroyedExporterRefusesExport() {
        TiktokVideoShareHelper helper = helper(2);
        helper.destroy();
        // After destroy(), requestExport has to return false and must not leave the helper
        // loading.
        assertFalse(helper.requestExport("p1", 1, 1, null, false));
        assertFalse(helper.isLoading());
    }
}
