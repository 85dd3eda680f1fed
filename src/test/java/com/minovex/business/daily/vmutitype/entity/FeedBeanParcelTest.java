/*
 * Checks that ArtistBean and GroupPaintBean survive a full Parcel round trip inside an Intent's
 * list extras, under the keys data_list and data. The beans are built from JSON with Gson. A copy
 * of the intent is written to a Parcel and read back through Intent.CREATOR, and every field given
 * in the JSON is compared afterwards.
 */
package com.minovex.business.daily.vmutitype.entity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The home feed hands its artists and paint packs to ArtistListActivity and PaintPackActivity as
 * list extras; each pack id still opens its pack on the other side.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedBeanParcelTest {

    @Test
    public void artistsAndPacksTravelInListExtras() {
        Gson gson = new Gson();
        ArrayList<ArtistBean> artists = new ArrayList<>();
        artists.add(gson.fromJson("{\"packId\":\"a1\",\"artistName\":\"Ann\",\"avatar\":\"av.png\"}", ArtistBean.class));
        ArrayList<GroupPaintBean> packs = new ArrayList<>();
        packs.add(gson.fromJson("{\"packId\":\"p7\",\"topicName\":\"Cats\",\"cover\":\"c.png\"}", GroupPaintBean.class));

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("data_list", artists);
        intent.putParcelableArrayListExtra("data", packs);
        Intent copy = new Intent(intent);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        copy.writeToParcel(parcel, 0);
        // Rewinds to the start so that createFromParcel reads what writeToParcel wrote.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled lazily, so the class loader is set before the first get;
        // otherwise the bean classes could not be found.
        read.setExtrasClassLoader(ArtistBean.class.getClassLoader());

        ArrayList<ArtistBean> artistsRead = read.getParcelableArrayListExtra("data_list");
        ArrayList<GroupPaintBean> packsRead = read.getParcelableArrayListExtra("data");
        assertEquals("a1", artistsRead.get(0).getPackId());
        assertEquals("Ann", artistsRead.get(0).getArtistName());
        assertEquals("av.png", artistsRead.get(0).getAvatar());
        assertEquals("p7", packsRead.get(0).getPackId());
        assertEquals("Cats", packsRead.get(0).getTopicName());
        assertEquals("c.png", packsRead.get(0).getCover());
    }
}
