/*
 * Presents one paint group as a list card, using a challenge or a normal layout and filling the
 * cover, name and optional label from the bean. Tapping the card opens that group's own screen
 * with the parent pack id and the group's pack id, then reports the click.
 */
package com.minovex.business.daily.vmutitype.gallery;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.activities.FlexibleActivitiesActivity;
import com.minovex.business.daily.vmutitype.entity.GroupPaintBean;
import com.minovex.business.daily.vmutitype.pack.DailySecondaryActivity;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.ButtonCardBaseBinding;
import com.minovex.databinding.CardLabelBaseBinding;
import com.paintitfunny.colorbynumber.R;

public class PaintPackItem extends BindingItem {

    private GroupPaintBean bean;
    private Activity activity;
    private boolean isChallenge;

    public PaintPackItem(String packId, GroupPaintBean bean, Activity activity, boolean isChallenge) {
        this.bean = bean;
        this.activity = activity;
        this.isChallenge = isChallenge;
        // The listener is built once here, so it captures packId, which is not kept as a field,
        // for later clicks.
        clickListener = view -> openPack(isChallenge, packId, bean, view);
    }

    /**
     * Challenge groups open FlexibleActivitiesActivity and other groups open
     * DailySecondaryActivity. The click is logged in both cases, after the launch call.
     */
    private static void openPack(boolean isChallenge, String parentId, GroupPaintBean bean, View v) {
        if (isChallenge) {
            FlexibleActivitiesActivity.start(v.getContext(), parentId, bean.getPackId(), false);
        } else {
            DailySecondaryActivity.start(v.getContext(), parentId, bean.getPackId(), false);
        }
        PbnAnalyze.CategoryScreenTracker.clickPack(bean.getPackId());
    }

    @Override
    public int getLayoutRes() {
        return isChallenge ? R.layout.item_paint_pack_challenge : R.layout.item_paint_pack;
    }

    @Override
    public void bindItem(ViewDataBinding binding, int position) {
        binding.getRoot().setOnClickListener(clickListener);
        // The cast type follows the same isChallenge flag that getLayoutRes uses to pick the
        // inflated layout.
        if (isChallenge) {
            ButtonCardBaseBinding linkBinding = ((ButtonCardBaseBinding) binding);
            bindViews(linkBinding.titleText,  linkBinding.labelText, linkBinding.coverImage);
        } else {
            CardLabelBaseBinding normalBinding = ((CardLabelBaseBinding) binding);
            bindViews(normalBinding.titleText, normalBinding.labelText, normalBinding.coverImage);
        }
    }

    private void bindViews(TextView packName, TextView label, ImageView cover) {
        ImageLoader.with(activity)
                .load(bean.getCover())
                .placeholder(R.drawable.paint_pack_placeholder)
                .into(cover);
        packName.setText(bean.getTopicName());
        // An empty label is hidden, so a rebound view does not keep the label text of an earlier
        // item.
        if (!TextUtils.isEmpty(bean.getLabel())) {
            label.setText(bean.getLabel());
            label.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.GONE);
        }
    }
}
