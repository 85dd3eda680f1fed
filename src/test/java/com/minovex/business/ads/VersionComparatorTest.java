/*
 * Pins the order VersionComparator.compareVersions gives: dot-separated parts are compared as
 * numbers, missing trailing parts count as zero, a text suffix such as -beta is ignored, and an
 * empty or null version reads as zero.
 */
package com.minovex.business.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The version order UserDateManager's upgrade checks rest on.
 */
public class VersionComparatorTest {

    @Test
    public void comparesPartsAsNumbers() {
        // Compared as text, "1.9" would sort after "1.18"; compared as numbers, 9 < 18.
        assertTrue(VersionComparator.compareVersions("1.9.0", "1.18.0") < 0);
        assertTrue(VersionComparator.compareVersions("2.11.2", "2.2.9") > 0);
        assertEquals(0, VersionComparator.compareVersions("2.1.2", "2.1.2"));
    }

    @Test
    public void missingPartsCountAsZero() {
        assertEquals(0, VersionComparator.compareVersions("1.18", "1.18.0"));
        assertTrue(VersionComparator.compareVersions("2.11", "2.11.2") < 0);
    }

    @Test
    public void suffixesAndEmptyVersionsAreRead() {
        assertEquals(0, VersionComparator.compareVersions("2.1.2-beta", "2.1.2"));
        assertTrue(VersionComparator.compareVersions("", "1.0") < 0);
        assertEquals(0, VersionComparator.compareVersions(null, "0.0"));
    }
}
