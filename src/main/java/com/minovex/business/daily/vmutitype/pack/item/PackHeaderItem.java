/*
 * Header row of the pack list: loads the banner image with Glide and fills the topic name, the
 * pack description and an optional description line from the pack detail it was built with.
 */
package com.minovex.business.daily.vmutitype.pack.item;

import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.Glide;
import com.minovex.App;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.UpdateItemBaseBinding;
import com.paintitfunny.colorbynumber.R;

public class PackHeaderItem extends BindingItem {

    private PackDetailBean packDetail;

    public PackHeaderItem(PackDetailBean packDetail) {
        this.packDetail = packDetail;
    }

    @Override
    public void bind(ViewDataBinding viewDataBinding, int position) {
        UpdateItemBaseBinding binding = (UpdateItemBaseBinding) viewDataBinding;
        // The same placeholder is shown while the banner loads and if it fails to load.
        Glide.with(binding.getRoot().getContext())
                .load(packDetail.banner)
                .placeholder(R.drawable.ic_daily_secondary_header_place_holder)
                .error(R.drawable.ic_daily_secondary_header_place_holder)
                .into(binding.background);

        binding.subtitle.setText(packDetail.getTopicName());

        // The subtitle gets the app-wide Selphia typeface from the App instance.
        binding.subtitle.setTypeface(App.getInstance().getSelphiaTypeface());

        // The updateTime view shows the packDescription field, while the title below shows
        // getDescription.
        binding.updateTime.setText(packDetail.packDescription);
        // The dot and the title are hidden or shown together, so an empty or null description
        // leaves no stray separator.
        if (TextUtils.isEmpty(packDetail.getDescription())) {
            binding.dot.setVisibility(View.GONE);
            binding.title.setVisibility(View.GONE);
        } else {
            binding.dot.setVisibility(View.VISIBLE);
            binding.title.setVisibility(View.VISIBLE);
            binding.title.setText(packDetail.getDescription());
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.item_daily_secondary_header;
    }
}
