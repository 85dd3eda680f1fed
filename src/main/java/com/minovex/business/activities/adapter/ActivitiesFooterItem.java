/*
 * Footer card with two images taken from the entity's UI data, a static bottom picture with a
 * default background and an animated one. The left image is clickable only when the entity has a
 * summary. The click opens the summary screen once the activity's current level is past
 * requiredCount, otherwise it shows a centred toast. The Disposable from the animated load is
 * disposed on every rebind and on recycle.
 */
package com.minovex.business.activities.adapter;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.activities.ActivityImageLoader;
import com.minovex.business.activities.ActivitiesSummaryActivity;
import com.minovex.business.activities.LevelProgress;
import com.minovex.business.activities.entities.ActivitiesEntity;
import com.minovex.common.adapter.item.BindingItem;
import com.minovex.databinding.RatioImageBinding;
import com.paintitfunny.colorbynumber.R;

import io.reactivex.disposables.Disposable;

public class ActivitiesFooterItem extends BindingItem {
    public final ActivitiesEntity entity;
    private String activityId;
    /**
     * Level that LevelProgress.getCurLevel() must strictly exceed before the summary opens.
     */
    private int requiredCount;
    private Disposable disposable;
    public ActivitiesFooterItem(ActivitiesEntity entity, String activityId, int requiredCount) {
        this.entity = entity;
        this.activityId = activityId;
        this.requiredCount = requiredCount;

    }

    @Override
    public void bind(ViewDataBinding binding, int position) {
        RatioImageBinding binding2 = (RatioImageBinding) binding;
        // The parameters are positional: leftImage receives bottomPic with the default background,
        // and rightImage receives bottomGif.
        loadImages(binding2.leftImage, binding2.rightImage);
        // With no summary the image is disabled and no click listener is set.
        if (TextUtils.isEmpty(entity.summary)) {
            binding2.leftImage.setEnabled(false);
        } else {
            binding2.leftImage.setEnabled(true);
            binding2.leftImage.setOnClickListener(this::onFooterClick);
        }
    }

    @Override
    public void recycle(ViewDataBinding binding) {
        if (disposable != null) {
            disposable.dispose();

        }
    }

    @Override
    public int getViewType() {
        return R.layout.item_activities_footer;
    }

    private void onFooterClick(View v) {
        // Strictly greater: with requiredCount 3, level 4 opens the summary and level 3 shows the
        // toast.
        if (LevelProgress.getCurLevel(activityId) > requiredCount) {
            PbnAnalyze.PackActivityTracker.clickNote(activityId);
            ActivitiesSummaryActivity.start(v.getContext());
        } else {
            Toast toast = Toast.makeText(v.getContext(), R.string.open_after_finish_all_challenge, Toast.LENGTH_SHORT);
            // Looks up the framework's own "message" TextView id inside the toast layout so its
            // text can be centred.
            int identifier = Resources.getSystem().getIdentifier("message", "id", "android");
            TextView messageView = toast.getView().findViewById(identifier);
            messageView.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

    private void loadImages(ImageView rightImage, ImageView leftImage) {
        // Cancels the earlier animated load so it cannot finish into a view that has since been
        // rebound.
        if (disposable != null) {
            disposable.dispose();

        }
        // A null UIData passes an empty URL, leaving the loader's fallback to apply.
        ActivityImageLoader.loadImage(rightImage,
                entity.UIData == null ? "" : entity.UIData.bottomPic,
                R.drawable.ic_activities_footer_def_bg);
        disposable = ActivityImageLoader.loadImage(leftImage,
                entity.UIData == null ? "" : entity.UIData.bottomGif, 0);
    }
}
