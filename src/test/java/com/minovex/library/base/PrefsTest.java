/*
 * Round-trips ints, longs, booleans, strings and string sets through Prefs. Each test first reads
 * its keys unset, so it starts with no values stored. Removing a key, or storing a null string,
 * brings back the caller's default or null. Sets are copied both when stored and when read.
 */
package com.minovex.library.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Prefs keeps values per key with the caller's defaults, reads unset strings and sets as null, and
 * hands out string sets the caller can change without touching the stored one. Before
 * BaseInitializer runs (as here) it works on the current application.
 */
@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void storedValuesAreReadBackAndDefaultsOtherwise() {
        assertEquals(7, Prefs.getInt("count", 7));
        assertEquals(0L, Prefs.getLong("time", 0));
        assertFalse(Prefs.getBoolean("gdpr", false));

        Prefs.putInt("count", 3);
        // setInt writes to the same store as putInt, and getInt reads the value back.
        Prefs.setInt("other", 5);
        // This value is too large for an int, so reading it back intact shows it is stored as a
        // long without truncation.
        Prefs.putLong("time", 123456789012L);
        Prefs.putBoolean("gdpr", true);

        assertEquals(3, Prefs.getInt("count", 7));
        assertEquals(5, Prefs.getInt("other", 0));
        assertEquals(123456789012L, Prefs.getLong("time", 0));
        assertTrue(Prefs.getBoolean("gdpr", false));

        // After remove, getInt returns the caller's default 7 again, not the earlier 3.
        Prefs.remove("count");
        assertEquals(7, Prefs.getInt("count", 7));
    }

    @Test
    public void unsetStringIsNullAndNullValueRemovesIt() {
        assertNull(Prefs.getString("cloud_user_id"));
        // The two-argument form returns the default it is given instead of null.
        assertEquals("", Prefs.getString("cloud_user_id", ""));

        Prefs.putString("cloud_user_id", "u1");
        assertEquals("u1", Prefs.getString("cloud_user_id"));

        // Storing null deletes the key, so the one-argument read returns null again.
        Prefs.putString("cloud_user_id", null);
        assertNull(Prefs.getString("cloud_user_id"));
    }

    @Test
    public void stringSetIsACopyOfTheStoredOne() {
        assertNull(Prefs.getStringSet("ids"));

        Set<String> ids = new HashSet<>();
        ids.add("a");
        Prefs.putStringSet("ids", ids);
        // Changing the caller's set after putStringSet leaves the stored set untouched; it still
        // holds one element.
        ids.add("not stored");

        Set<String> read = Prefs.getStringSet("ids");
        assertEquals(1, read.size());
        // Changing the set that was read back does not change the stored set either. Only the
        // explicit putStringSet below stores "b".
        read.add("b");
        assertEquals(1, Prefs.getStringSet("ids").size());

        Prefs.putStringSet("ids", read);
        assertEquals(2, Prefs.getStringSet("ids").size());
    }
}
