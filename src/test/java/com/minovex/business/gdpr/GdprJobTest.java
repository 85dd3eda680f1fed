/*
 * Exercises GdprDialog on a bare Activity. The back key must leave the dialog open with no consent
 * stored. The agree button must run the listener, store true under "gdpr" and dismiss the dialog.
 * The clickable terms span in the dialog's text must start WebViewActivity with a url extra.
 */
package com.minovex.business.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.TextView;

import com.minovex.business.setting.WebViewActivity;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The consent dialog (its caller's branch is dead on gp): only agree closes it and stores the
 * "gdpr" consent that analytics upload follows; its terms link opens the in-app web page.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprJobTest {

    @Test
    public void agreeStoresConsentAndCloses() {
        // Reset first, so a value left over from another test cannot satisfy the later true check.
        Prefs.putBoolean("gdpr", false);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<>();
        // The listener records each call, which lets the test show that agree invokes it exactly
        // once.
        GdprDialog dialog = new GdprDialog(activity, v -> calls.add("agreed"));
        dialog.show();

        // The back key is sent straight to onKeyDown. The dialog still showing and the pref still
        // false show that back neither dismisses the dialog nor grants consent.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue("back does not close it", dialog.isShowing());
        assertFalse(Prefs.getBoolean("gdpr", false));

        dialog.findViewById(R.id.agree).performClick();
        // "[agreed]" means the listener ran exactly once.
        assertEquals("[agreed]", calls.toString());
        assertTrue(Prefs.getBoolean("gdpr", false));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void termsLinkOpensTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null listener, since only the link is exercised here.
        GdprDialog dialog = new GdprDialog(activity, null);
        dialog.show();
        TextView content = dialog.findViewById(com.minovex.purchase.R.id.content);
        Spanned text = (Spanned) content.getText();
        String key = activity.getString(R.string.gdpr_content_key_two);
        // lastIndexOf finds the last occurrence of the terms key in the whole text. Exactly one
        // ClickableSpan must cover the key's first character.
        int at = text.toString().lastIndexOf(key);
        ClickableSpan[] links = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, links.length);
        // Invokes the span directly, as a touch on the link would. The started intent is then read
        // from the activity's shadow.
        links[0].onClick(content);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("http://legal.example/terms.html", started.getStringExtra("url"));
    }
}
