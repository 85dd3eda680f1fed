/*
 * Binds the full-width footer row of the artist detail grid from the first page's PackDetailBean:
 * the artist name, the artist description and a circle-cropped avatar. ArtistDetailActivity builds
 * one on each first-page load and keeps it after the last picture.
 */
package com.minovex.business.daily.vmutitype.artist.detail;

import android.app.Activity;

import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.ImageLoader;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.ViewArtistDetailFooterBinding;
import com.paintitfunny.colorbynumber.R;

public class ArtistDetailFooterItem extends BindingItem {

    private PackDetailBean packDetail;

    private Activity activity;

    public ArtistDetailFooterItem(Activity activity, PackDetailBean packDetailBean) {
        this.activity = activity;
        packDetail = packDetailBean;
    }


    @Override
    public void bind(ViewDataBinding binding, int position) {
        super.bind(binding, position);
        ViewArtistDetailFooterBinding realBinding = (ViewArtistDetailFooterBinding) binding;
        realBinding.name.setText(packDetail.getArtistName());
        realBinding.description.setText(packDetail.getArtistDescription());

        // The avatar shows a placeholder while ImageLoader loads it and is cropped to a circle, as
        // in the header.
        ImageLoader
                .with(activity)
                .load(packDetail.getAvatar())
                .placeholder(R.drawable.avatar_placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(realBinding.avatar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_artist_detail_footer;
    }
}
