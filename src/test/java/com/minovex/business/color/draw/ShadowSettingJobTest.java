/*
 * Checks ShadowSettingActivity and how the colouring page reacts to its result. A pick is stored
 * in Prefs under DRAW_SHADOW_COLOR and sent back with result code 33, which is also the request
 * code. ShadowController.applyShadowTexture reads the stored value on the colouring page's side.
 * The tests go through the start, pick, store, result and apply steps in that order. Values left
 * in Prefs by one step set the state the next step reads.
 */
package com.minovex.business.color.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.RadioButton;

import com.minovex.App;
import com.minovex.business.ScreenTestSupport;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The shadow style setting opened from the colouring page's menu: the saved style is checked,
 * a pick is stored and returned as result 33, and the colouring page's texture follows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShadowSettingJobTest {

    @Before
    public void splashRan() {
        // the app was started from its splash (BaseActivity ends a process started elsewhere)
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    @Test
    public void pickedStyleIsStoredReturnedAndApplied() {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // start launches the setting for a result. The intent captured here is reused to build the
        // setting activity.
        ShadowSettingActivity.start(page);
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(33, started.requestCode);
        assertEquals(ShadowSettingActivity.class.getName(), started.intent.getComponent().getClassName());

        ShadowSettingActivity setting = Robolectric.buildActivity(ShadowSettingActivity.class, started.intent).setup().get();
        // With nothing stored, the fallback 0 checks rbBlack.
        assertTrue("the saved style (default 0) is checked", ((RadioButton) setting.findViewById(R.id.rbBlack)).isChecked());

        // Tapping rbGray alone is enough to store 2 and set the result code, before the page is
        // closed.
        ScreenTestSupport.tap(setting, setting.findViewById(R.id.rbGray));

        assertEquals(2, Prefs.getInt("DRAW_SHADOW_COLOR", 0));
        assertEquals(33, shadowOf(setting).getResultCode());
        // Tapping the icon closes the setting page.
        ScreenTestSupport.tap(setting, setting.findViewById(R.id.icon));
        assertTrue(setting.isFinishing());

        // what ColorDrawActivity does on result 33: the grey style draws no texture
        FillColorImageView fill = new FillColorImageView(RuntimeEnvironment.getApplication());
        // applyShadowTexture returns true while 2 is stored and false once 1 is stored.
        assertTrue(ShadowController.applyShadowTexture(fill));
        Prefs.putInt("DRAW_SHADOW_COLOR", 1);
        assertFalse(ShadowController.applyShadowTexture(fill));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void returnedStyleShowsInTheSelectedNumbersRegions() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ColorDrawActivity.class)
                .putExtra("id", ScreenTestSupport.samplePicture()).putExtra("color_type", 1).putExtra("size_type", 1);
        ActivityController<ColorDrawActivity> page = Robolectric.buildActivity(ColorDrawActivity.class, open).setup();
        FillColorImageView fill = page.get().views.fillColorImage;
        // Waits until a number is selected and the view's machine is idle, so the first snapshot
        // captures a settled view.
        ScreenTestSupport.waitFor(() -> fill.getSelectedBlockNo() != null && fill.getMachine().isIdle());
        Bitmap blackGrid = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        fill.draw(new Canvas(blackGrid));

        // Stores 2 and calls onActivityResult with 33 twice, standing in for the setting page's
        // return.
        Prefs.putInt("DRAW_SHADOW_COLOR", 2);
        page.get().onActivityResult(33, 33, null);

        Bitmap plainGrey = Bitmap.createBitmap(fill.getWidth(), fill.getHeight(), Bitmap.Config.ARGB_8888);
        fill.draw(new Canvas(plainGrey));
        // The two drawings must differ, which shows the view redraws its selected-number regions
        // in the new style.
        assertFalse("the texture shows in the unfilled regions of the selected number", blackGrid.sameAs(plainGrey));
        // Tears the page down so its work does not leak into later tests.
        page.pause().stop().destroy();
    }

    @Test
    public void reopenedSettingShowsTheStoredStyleWithoutChangingIt() {
        // With 1 stored, opening the setting must check rbBlue and leave the stored value as it
        // is.
        Prefs.putInt("DRAW_SHADOW_COLOR", 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShadowSettingActivity.class);

        ShadowSettingActivity setting = Robolectric.buildActivity(ShadowSettingActivity.class, intent).setup().get();

        assertTrue(((RadioButton) setting.findViewById(R.id.rbBlue)).isChecked());
        assertFalse(((RadioButton) setting.findViewById(R.id.rbBlack)).isChecked());
        assertEquals(1, Prefs.getInt("DRAW_SHADOW_COLOR", 0));
    }
}
