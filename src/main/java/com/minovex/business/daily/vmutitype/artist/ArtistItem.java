/*
 * Shows one artist pack as a tappable card in a list and opens that pack's detail screen on tap.
 * The constructor builds the click handler once, capturing the list's pack id and this artist.
 * bind attaches that handler to the row's root view each time the row is bound, then fills in the
 * name, the topic, an optional label, a cover image and a circle-cropped avatar loaded through
 * ImageLoader.
 */
package com.minovex.business.daily.vmutitype.artist;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.vmutitype.artist.detail.ArtistDetailActivity;
import com.minovex.business.daily.vmutitype.entity.ArtistBean;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.ArtworkCardBaseBinding;
import com.paintitfunny.colorbynumber.R;

public class ArtistItem extends BindingItem {

    private ArtistBean artist;

    private Activity activity;


    public ArtistItem(String packId, ArtistBean artistBean, Activity activity) {
        artist = artistBean;
        this.activity = activity;
        // The lambda captures the constructor arguments, so the listener kept in the inherited
        // clickListener field always opens this artist, whichever view it ends up attached to.
        clickListener = v -> openArtistDetail(activity, packId, artistBean, v);

    }


    /**
     * The list's packId becomes the detail screen's "id" extra and the artist's own pack id
     * becomes its "packId" extra; false opens it without waiting for a result. The tap is then
     * reported to analytics under the artist's pack id.
     */
    private static void openArtistDetail(Activity activity, String packId, ArtistBean artistBean, View v) {
        ArtistDetailActivity.start(activity, packId, artistBean.getPackId(), false);
        PbnAnalyze.CategoryScreenTracker.clickPack(artistBean.getPackId());
    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        super.bind(binding, position);
        // Set on every bind because a recycled view may still carry the listener of the item it
        // showed before.
        binding.getRoot().setOnClickListener(clickListener);
        ArtworkCardBaseBinding realBinding = ((ArtworkCardBaseBinding) binding);
        realBinding.name.setText(artist.getArtistName());
        realBinding.desc.setText(artist.getTopicName());

        // TextUtils.isEmpty is true for both null and "", so either hides the tag. The else branch
        // sets VISIBLE again because a recycled row may have been hidden by an earlier bind.
        if (TextUtils.isEmpty(artist.getLabel())) {
            realBinding.artistTag.setVisibility(View.GONE);
        } else {
            realBinding.artistTag.setText(artist.getLabel());
            realBinding.artistTag.setVisibility(View.VISIBLE);
        }

        ImageLoader.with(activity)
                .load(artist.getCover())
                .placeholder(R.drawable.artist_placeholder)
                .into(realBinding.cover);

        // Unlike the cover, the avatar is cropped to a circle before display.
        ImageLoader.with(activity)
                .load(artist.getAvatar())
                .placeholder(R.drawable.avatar_placeholder)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(realBinding.avatar);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_artist_view;
    }
}
