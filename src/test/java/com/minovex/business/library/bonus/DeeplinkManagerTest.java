package com.minovex.business.library.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.minovex.data.deeplink.DeeplinkData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A bonus deeplink stays pending (so the library opens its bonus tab) until the bonus page takes
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkManagerTest {

    @Test
    public void bonusLinkIsPendingUntilTaken() {
        DeeplinkData data = DeeplinkManager.parse(Uri.parse("pbn://bonus?id=p001"));
        assertNotNull(data);
        assertEquals("bonus", data.type);
        DeeplinkManager.getInstance().store(data);

        // findBonus sees the stored link. After take hands back that same object, findBonus finds
        // nothing.
        assertNotNull(BonusLoader.getInstance().findBonus("bonus"));
        assertEquals(data, DeeplinkManager.getInstance().take("bonus"));
        assertNull(BonusLoader.getInstance().findBonus("bonus"));
        assertNull(DeeplinkManager.parse(Uri.parse("pbn:")));
    }
}
