/*
 * One pack cover card inside a horizontal strip. The isChallenge flag picks the layout, the
 * binding class to cast to, and the screen opened on click. Either binding is reduced to title,
 * flag, progress bar and image views and filled by one shared method. A progress bar is shown
 * until the cover load succeeds or fails.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.activities.FlexibleActivitiesActivity;
import com.minovex.business.daily.vmutitype.entity.GroupPaintBean;
import com.minovex.business.daily.vmutitype.pack.DailySecondaryActivity;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.TopicCardBaseBinding;
import com.minovex.databinding.TopicItemBinding;
import com.paintitfunny.colorbynumber.R;

public class CoverItem extends BindingItem {
    public GroupPaintBean group;

    private boolean isChallenge;

    private final View.OnClickListener clickListener;

    public CoverItem(String listId, GroupPaintBean group, boolean isChallenge) {
        this.group = group;

        this.isChallenge = isChallenge;

        // The list id and flag are captured when the item is created, so the target screen cannot
        // change after construction.
        clickListener = view -> openDetail(listId, isChallenge, group, view);
    }

    /**
     * Logs the click with the list id, then opens the activities screen for challenge packs or the
     * secondary pack screen for others, using the pack id.
     */
    private static void openDetail(String listId, boolean isChallenge, GroupPaintBean group, View view) {
        PbnAnalyze.NewDailyTracker.clickPack(listId);
        if (isChallenge) {
            FlexibleActivitiesActivity.start(view.getContext(), listId, group.getPackId(), false);
        } else {
            DailySecondaryActivity.start(view.getContext(), listId, group.getPackId(), false);
        }
    }

    @Override
    public void bind(@NonNull ViewDataBinding viewBinding, int position) {
        // The whole card is clickable, not only the cover.
        viewBinding.getRoot().setOnClickListener(clickListener);
        // The cast must match getLayoutId. A challenge item is bound with the challenge layout, so
        // its binding is a TopicCardBaseBinding; otherwise it is a TopicItemBinding.
        if (isChallenge) {
            TopicCardBaseBinding binding = (TopicCardBaseBinding) viewBinding;
            bindViews(binding.tvTitle, binding.tvFlag, binding.progressBar, binding.ivCover);
        } else {

            TopicItemBinding binding = (TopicItemBinding) viewBinding;
            bindViews(binding.tvTitle, binding.tvFlag, binding.progressBar, binding.ivCover);
        }
    }

    /**
     * Takes plain views so both layouts share one code path. The image context is used for
     * loading, so no activity needs to be stored.
     */
    private void bindViews(TextView title, TextView flag, ProgressBar progressBar, ImageView image) {
        title.setText(group.getTopicName());
        if (TextUtils.isEmpty(group.getLabel())) {
            flag.setVisibility(View.GONE);
        } else {
            flag.setVisibility(View.VISIBLE);
            flag.setText(group.getLabel());
        }
        // The spinner is shown again on each bind, because a recycled view may have hidden it.
        // Only the load listener hides it.
        progressBar.setVisibility(View.VISIBLE);
        ImageLoader.withCustom(image.getContext())
                .load(group.getCover())
                .placeholder(R.drawable.artist_placeholder)
                .error(R.drawable.artist_placeholder)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // A failed load shows the placeholder uncropped and stops the spinner.
                        image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // A real cover is cropped to fill. Returning false lets the loader set the
                        // drawable.
                        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(image);
    }

    @Override
    public int getLayoutId() {
        // Must agree with the cast in bind.
        return isChallenge ? R.layout.item_daily_challenge : R.layout.daily_item_cover;
    }
}
