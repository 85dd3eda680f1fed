/*
 * Pager adapter for fragment pages that tells each page, through its BooleanCallback, when it
 * becomes or stops being the primary page.
 */
package com.minovex.business.library.banner;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import com.minovex.common.base.BooleanCallback;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import java.lang.ref.WeakReference;

public class BannerPagerAdapter extends com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter {

    /**
     * Held weakly so the adapter does not keep a removed fragment alive; once the reference is
     * cleared, the next call is handled like a first selection.
     */
    private WeakReference<BooleanCallback> currentPage;

    public BannerPagerAdapter(FragmentManager manager, FragmentPagerItems items) {
        super(manager, items);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Every page object must implement BooleanCallback, or this cast throws
        // ClassCastException.
        BooleanCallback callback = (BooleanCallback) object;
        if (currentPage != null && currentPage.get() != null) {
            // setPrimaryItem can be called repeatedly for the same page, and this return keeps
            // onChanged(true) from repeating.
            if (callback == currentPage.get()) {
                return;
            }
            currentPage.get().onChanged(false);
            callback.onChanged(true);
            currentPage = new WeakReference<>(callback);
        } else {
            callback.onChanged(true);
            currentPage = new WeakReference<>(callback);
        }
    }
}
