/*
 * Shows the News category in the library gallery grid by building a category entity by hand and
 * passing it, with index -1, in the fragment arguments the gallery fragment is created with.
 */
package com.minovex.business.news;

import android.os.Bundle;

import com.minovex.business.library.gallery.LibraryGalleryFragment;
import com.minovex.data.db.entities.CategoryEntity;
import com.minovex.data.repository.CategoryID;

/**
 * The news tab of the main screen: the picture grid of the News category.
 */
public class NewsFragment extends LibraryGalleryFragment {

    /**
     * The arguments are set in the no-argument constructor, so a fragment rebuilt by the system
     * through this constructor gets the same category again.
     */
    public NewsFragment() {
        CategoryEntity category = new CategoryEntity();
        category.setId(CategoryID.News());
        category.setKey("news");
        category.setName("News");
        Bundle args = new Bundle();
        args.putParcelable("data", category);
        args.putInt("index", -1);
        setArguments(args);
    }
}
