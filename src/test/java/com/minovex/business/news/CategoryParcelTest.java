/*
 * Round-trips CategoryEntity through Parcel twice. The first trip goes inside a Bundle under the
 * data key, as gallery pages receive it, and checks that id, key, name, split flag and split key
 * come back unchanged. The second goes directly through CREATOR with only an id set, and checks
 * that the key read back equals that id.
 */
package com.minovex.business.news;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import com.minovex.data.db.entities.CategoryEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gallery page (the News tab among them) gets its category as the parcelled "data" argument, so
 * the key it loads pictures by and its split tab survive the trip.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryParcelTest {

    @Test
    public void categoryArgumentKeepsKeyAndSplit() {
        CategoryEntity category = new CategoryEntity();
        category.setId("c_news");
        category.setKey("news");
        category.setName("News");
        category.setSplitFlag(2);
        category.setSplitKey("c_new");
        Bundle args = new Bundle();
        args.putParcelable("data", category);

        Parcel parcel = Parcel.obtain();
        args.writeToParcel(parcel, 0);
        // The position goes back to 0 so reading starts at the bundle just written, not at the end
        // of the parcel.
        parcel.setDataPosition(0);
        // The entity's class loader is passed so the bundle can rebuild the CategoryEntity it
        // holds.
        Bundle read = parcel.readBundle(CategoryEntity.class.getClassLoader());
        // Recycling returns the parcel to the pool; the bundle has already been read out of it.
        parcel.recycle();

        CategoryEntity copy = read.getParcelable("data");
        assertEquals("c_news", copy.getId());
        assertEquals("news", copy.getKey());
        assertEquals("News", copy.getName());
        assertEquals(2, copy.getSplitFlag());
        assertEquals("c_new", copy.getSplitKey());
    }

    @Test
    public void categoryWithoutKeyIsLoadedById() {
        CategoryEntity category = new CategoryEntity();
        category.setId("c_animals");
        Parcel parcel = Parcel.obtain();
        category.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // CREATOR reads the fields back in the order writeToParcel wrote them, from position 0.
        CategoryEntity copy = CategoryEntity.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // With no key set, the copy's getKey returns the id, c_animals.
        assertEquals("c_animals", copy.getKey());
    }
}
