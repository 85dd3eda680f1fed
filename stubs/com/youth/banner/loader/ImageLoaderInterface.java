// Stand-in for com.youth.banner.loader.ImageLoaderInterface of the customised banner library (not
// served on Maven Central): creates a page's view holder and binds one data item into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.ViewGroup;

public interface ImageLoaderInterface<VH extends a_2> {
    void displayImage(int position, Context context, Object data, VH holder);

    VH onCreateViewHolder(ViewGroup parent, Context context);
}
