/*
 * Binds the full-width header row at the top of the artist detail grid from the first page's
 * PackDetailBean: artist name, topic, an optional description, a circle-cropped avatar and a cover
 * image. ArtistDetailActivity builds one on each first-page load and puts it at position 0, where
 * the grid gives it both columns.
 */
package com.minovex.business.daily.vmutitype.artist.detail;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.ImageLoader;
import com.minovex.business.daily.vmutitype.entity.PackDetailBean;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.ViewArtistDetailHeaderBinding;
import com.paintitfunny.colorbynumber.R;

public class ArtistDetailHeaderItem extends BindingItem {

    private Activity activity;

    private PackDetailBean packDetail;

    public ArtistDetailHeaderItem(Activity activity, PackDetailBean packDetailBean) {
        this.activity = activity;
        packDetail = packDetailBean;
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        super.bind(binding, position);
        ViewArtistDetailHeaderBinding realBinding = (ViewArtistDetailHeaderBinding) binding;
        realBinding.name.setText(packDetail.getArtistName());
        realBinding.topicName.setText(packDetail.getTopicName());

        // TextUtils.isEmpty treats null and "" alike, so either hides the description. The else
        // branch makes it visible again, since a recycled row may have been hidden by an earlier
        // bind.
        if (TextUtils.isEmpty(packDetail.getDescription())) {
            realBinding.description.setVisibility(View.GONE);
        } else {
            realBinding.description.setVisibility(View.VISIBLE);
            realBinding.description.setText(packDetail.getDescription());
        }

        ImageLoader
                .with(activity)
                .load(packDetail.getAvatar())
                .placeholder(R.drawable.avatar_placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(realBinding.avatar);

        // The cover uses a plain colour as its placeholder and, unlike the avatar, is not cropped.
        ImageLoader
                .with(activity)
                .load(packDetail.getCover())
                .placeholder(R.color.color_EAEAEA)
                .into(realBinding.cover);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_artist_detail_header;
    }
}
