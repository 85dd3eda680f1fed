/*
 * Holds references to the finish page's views, looked up from an Activity in bindViews. Which
 * layout variant is read depends on isWallpaper, set at construction. Both variants resolve the
 * same shared views. The non-wallpaper variant also fills watermark, quotesContainer, quotesHead
 * and printText, while the wallpaper variant fills wallpaperLayout and wallpaperImage. The fields
 * of the other variant stay null, which is why they are marked @Nullable. Lookups are nested, each
 * child searched inside its parent, so bindViews must run after the Activity's content view is
 * set.
 */
package com.minovex.business.color.draw.finish;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.minovex.business.tiktok.widget.TiktokProgressView;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.common.widget.WatermarkView;
import com.minovex.ui.widget.PrintTextView;
import com.paintitfunny.colorbynumber.R;

class PageViews {
    final boolean isWallpaper;

    PageViews(boolean isWallpaper) {
        this.isWallpaper = isWallpaper;
    }

    FrameLayout rootLayout;
    FrameLayout particleLayout;
    LinearLayout contentLayout;
    ImageView titleImage;
    FrameLayout titleLayout;
    TextView trickText;
    RelativeLayout imageContainer;
    FillColorImageView fillColorImage;
    ImageView thumbImage;
    LottieAnimationView lottieView;
    /**
     * These four quotes-related fields are set only when isWallpaper is false.
     */
    @Nullable
    WatermarkView watermark;
    @Nullable
    LinearLayout quotesContainer;
    @Nullable
    ImageView quotesHead;
    @Nullable
    PrintTextView printText;
    /**
     * These two fields are set only when isWallpaper is true.
     */
    @Nullable
    FrameLayout wallpaperLayout;
    @Nullable
    ImageView wallpaperImage;
    LinearLayout bottomLayout;
    LinearLayout actionLayout;
    FrameLayout downloadLayout;
    ImageView downloadImage;

    FrameLayout videoLayout;
    TiktokProgressView tiktokProgress;
    TextView videoText;

    FrameLayout continueLayout;
    TextView continueText;

    /**
     * Every call re-reads all fields from owner. Nothing here is valid until this has run once.
     */
    void bindViews(Activity owner) {
        if(!isWallpaper){
            rootLayout = owner.findViewById(R.id.rootLayout);
            // Each lookup searches inside the view found just before it, so every id must be a
            // descendant of its parent's view.
            particleLayout = rootLayout.findViewById(R.id.flParticle);
            contentLayout = rootLayout.findViewById(R.id.lContent);
            titleImage = contentLayout.findViewById(R.id.ivTitle);
            titleLayout = contentLayout.findViewById(R.id.f_title);
            trickText = contentLayout.findViewById(R.id.tvTrick);
            imageContainer = contentLayout.findViewById(R.id.containerFIV);
            fillColorImage = imageContainer.findViewById(R.id.fillColorImageView);
            thumbImage = imageContainer.findViewById(R.id.thumbImageView);
            lottieView = imageContainer.findViewById(R.id.lottieView);
            watermark = imageContainer.findViewById(R.id.watermark);
            quotesContainer = imageContainer.findViewById(R.id.container_quotes);
            // Both lookups go through quotesContainer, so the non-wallpaper layout must contain
            // container_quotes or the next line throws a NullPointerException.
            quotesHead = quotesContainer.findViewById(R.id.iv_head);
            printText = quotesContainer.findViewById(R.id.printTextView);
            bottomLayout = contentLayout.findViewById(R.id.bottomView);
            actionLayout = bottomLayout.findViewById(R.id.actionLayout);
            downloadLayout = actionLayout.findViewById(R.id.fDownload);
            downloadImage = downloadLayout.findViewById(R.id.ivDownload);
            videoLayout = actionLayout.findViewById(R.id.fVideo);
            // The generic findViewById result is cast to TiktokProgressView here, so the view with
            // id ivVideo must be that type or the assignment throws a ClassCastException.
            tiktokProgress = videoLayout.findViewById(R.id.ivVideo);
            videoText = videoLayout.findViewById(R.id.tvVideo);
            // The continue views are searched from contentLayout, not from bottomLayout or
            // actionLayout.
            continueText = contentLayout.findViewById(R.id.tvContinue);
            continueLayout = contentLayout.findViewById(R.id.f_continue);
        } else{
            rootLayout = owner.findViewById(R.id.rootLayout);
            particleLayout = rootLayout.findViewById(R.id.flParticle);
            contentLayout = rootLayout.findViewById(R.id.lContent);
            titleImage = contentLayout.findViewById(R.id.ivTitle);
            titleLayout = contentLayout.findViewById(R.id.f_title);
            trickText = contentLayout.findViewById(R.id.tvTrick);
            imageContainer = contentLayout.findViewById(R.id.containerFIV);
            fillColorImage = imageContainer.findViewById(R.id.fillColorImageView);
            thumbImage = imageContainer.findViewById(R.id.thumbImageView);
            lottieView = imageContainer.findViewById(R.id.lottieView);
            // The only lookups unique to the wallpaper branch. They replace the watermark and
            // quotes lookups of the other branch.
            wallpaperLayout = imageContainer.findViewById(R.id.f_wallpaper);
            wallpaperImage = imageContainer.findViewById(R.id.iv_wallpaper);
            bottomLayout = contentLayout.findViewById(R.id.bottomView);
            actionLayout = bottomLayout.findViewById(R.id.actionLayout);
            downloadLayout = actionLayout.findViewById(R.id.fDownload);
            downloadImage = downloadLayout.findViewById(R.id.ivDownload);
            videoLayout = actionLayout.findViewById(R.id.fVideo);
            tiktokProgress = videoLayout.findViewById(R.id.ivVideo);
            videoText = videoLayout.findViewById(R.id.tvVideo);
            continueText = contentLayout.findViewById(R.id.tvContinue);
            continueLayout = contentLayout.findViewById(R.id.f_continue);
        }
    }
}
