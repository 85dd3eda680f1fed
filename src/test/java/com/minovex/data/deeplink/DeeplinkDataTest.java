/*
 * Writes an Intent holding a DeeplinkData extra into a Parcel and rebuilds it, as happens when the
 * Intent is passed on, then checks that the type and id come back.
 */
package com.minovex.data.deeplink;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A deeplink survives the Intent that carries it from the splash screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeeplinkDataTest {

    @Test
    public void survivesTheIntentExtra() {
        Intent intent = new Intent().putExtra("deeplinkData", new DeeplinkData("coloring", "p002"));
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The Parcel must be rewound, or reading would start at the end of what was just written.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled lazily with this class loader, which must be able to find
        // DeeplinkData.
        read.setExtrasClassLoader(DeeplinkData.class.getClassLoader());

        DeeplinkData data = read.getParcelableExtra("deeplinkData");
        assertEquals("coloring", data.type);
        assertEquals("p002", data.getColoringId());
        // For a coloring link, getValue and getColoringId give the same id.
        assertEquals("p002", data.getValue());
    }
}
