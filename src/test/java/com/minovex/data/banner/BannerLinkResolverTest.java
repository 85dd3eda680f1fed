package com.minovex.data.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerLinkResolverTest {

    @Test
    public void dailyLinkKeepsOnlyTheGivenParameters() {
        // The daily map holds only the two keys in the link; a key the link lacks, such as
        // themeid, is not filled in.
        BannerLink link = BannerLinkResolver.resolve("pbn://daily?type=pack&packid=7");
        assertEquals(BannerLink.Type.Daily, link.type);
        assertEquals("pack", link.queryParams.get("type"));
        assertEquals("7", link.queryParams.get("packid"));
        assertTrue(!link.queryParams.containsKey("themeid"));
        // With no query at all the map is empty rather than null, unlike the Home link below.
        assertTrue(BannerLinkResolver.resolve("pbn://daily").queryParams.isEmpty());
    }

    @Test
    public void valueLinksCarryTheirParameter() {
        BannerLink category = BannerLinkResolver.resolve("pbn://category?category_key=animals");
        assertEquals(BannerLink.Type.Category, category.type);
        assertEquals("animals", category.value);
        // The url parameter comes back percent-decoded, so the encoded slashes and colon are
        // restored in value.
        assertEquals("https://example.org/a",
            BannerLinkResolver.resolve("pbn://external_url?url=https%3A%2F%2Fexample.org%2Fa").value);
        BannerLink home = BannerLinkResolver.resolve("pbn://home");
        assertEquals(BannerLink.Type.Home, home.type);
        // Home carries no parameter map, so queryParams is null and callers must check before
        // reading it.
        assertNull(home.queryParams);
    }

    @Test
    public void wrongSchemeOrUnknownTargetIsRejected() {
        // Each input fails in its own way: another scheme, an unknown target, and the right scheme
        // without the double slash.
        for (String bad : new String[]{"http://home", "pbn://nowhere", "pbn:home"}) {
            try {
                BannerLinkResolver.resolve(bad);
                fail(bad);
            } catch (BannerLinkResolver.BannerLinkResolveException e) {
                // The exception keeps the exact input string, so a caller can report which link
                // failed.
                assertEquals(bad, e.getLink());
            }
        }
    }
}
