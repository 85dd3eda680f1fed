/*
 * Binds each banner page. displayImage sends a bean to bindLocalBanner or bindDynamicBanner, and
 * any other type throws. Local banners are built from resources: each type sets its own
 * background, visibility of the holder's text views and a right-hand image whose size is scaled by
 * 1.5 on tablets. Dynamic banners use a drawable read from a local file path as the page
 * background. Both paths send a "shown" analytics event the first time a position is bound; this
 * is tracked in static arrays shared by every instance for the life of the process. Resource
 * drawables are reused through a small LRU cache and reloaded when a cached bitmap has been
 * recycled.
 */
package com.minovex.business.library.banner;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.minovex.App;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.daily.DailyConfig;
import com.minovex.business.library.banner.bean.DailyHintsAltBanner;
import com.minovex.business.library.banner.bean.DailyHintsBanner;
import com.minovex.business.library.banner.bean.DynamicBannerBean;
import com.minovex.business.library.banner.bean.GiftBannerBean;
import com.minovex.business.library.banner.bean.LocalBannerBean;
import com.minovex.common.share.DeviceUtils;
import com.paintitfunny.colorbynumber.R;
import com.youth.banner.loader.ImageLoaderInterface;

public class LibraryBannerGlideImageLoader implements ImageLoaderInterface<BannerViewHolder> {
    private final Fragment fragment;
    /**
     * Used for display density and dimension lookups in the local bindings; loadBannerDrawable
     * reads drawables through the target view's context instead.
     */
    private final Resources mRes;
    // drawables by resource id, reused while their bitmaps are still valid
    private LruCache<Object, Drawable> bannerDrawableCache = new LruCache<>(5);

    /**
     * Static and keyed by page position rather than by bean, so a position logged once stays
     * logged across loader instances and data changes until the process ends.
     */
    private static SparseBooleanArray shownLocalBanners = new SparseBooleanArray();
    private static SparseBooleanArray shownDynamicBanners = new SparseBooleanArray();

    public LibraryBannerGlideImageLoader(Fragment fragment) {
        this.fragment = fragment;
        // androidx Fragment.getResources requires an attached context, so the loader must be
        // created while the fragment is attached.
        this.mRes = fragment.getResources();
    }

    @Override
    public void displayImage(int position, Context context, Object bean, BannerViewHolder holder) {
        if (bean instanceof LocalBannerBean) {
            bindLocalBanner(position, context, (LocalBannerBean) bean, holder);
        } else if (bean instanceof DynamicBannerBean) {
            bindDynamicBanner(position, context, (DynamicBannerBean) bean, holder);
        } else {
            // A null bean fails both instanceof checks and reaches this branch, where getClass
            // throws a NullPointerException instead of this message.
            throw new RuntimeException("Unknown Banner Bean type=" + bean.getClass().getName());
        }
    }

    private void bindLocalBanner(int position, Context context, LocalBannerBean bannerBean,
                                 BannerViewHolder holder) {
        // Applied before any type check, so the early-returning image-only types also get the
        // selected state.
        holder.setSelected(bannerBean.isSelected());
        // DAILY and GIFT both log the Daily event. A type with no case leaves bannerType null, so
        // no event is sent, yet the position is still marked as shown.
        if (!shownLocalBanners.get(position)) {
            PbnAnalyze.Library2.LocalBanner bannerType = null;
            switch (bannerBean.type) {
                case DAILY:
                case GIFT:
                    bannerType = PbnAnalyze.Library2.LocalBanner.Daily;
                    break;
                case TIKTOK:
                    bannerType = PbnAnalyze.Library2.LocalBanner.Tiktok;
                    break;
                case FACEBOOK:
                    bannerType = PbnAnalyze.Library2.LocalBanner.Facebook;
                    break;
                case PURCHASE:
                    bannerType = PbnAnalyze.Library2.LocalBanner.PURCHASE;
                    break;
                case DAILYHINTS_B:
                    bannerType = PbnAnalyze.Library2.LocalBanner.DailyHint_STATIC;
                    break;
                case DAILYHINTS_C:
                    bannerType = PbnAnalyze.Library2.LocalBanner.DailyHint_RANDOM;
                    break;
            }
            if (bannerType != null) {
                PbnAnalyze.Library2.showBanner(bannerType);
            }
            shownLocalBanners.put(position, true);
        }

        // PURCHASE and TIKTOK pages are image-only: the text content is hidden, the bean's bgResId
        // becomes the background, and the method returns before any text or right-image setup.
        if (LocalBannerBean.BannerType.PURCHASE == bannerBean.type || bannerBean.type.equals(LocalBannerBean.BannerType.TIKTOK)) {
            holder.setContentVisible(false);
            holder.itemView.setBackgroundResource(bannerBean.bgResId);
            return;
        } else {
            // Holders are reused across pages, so content hidden for an image-only page must be
            // turned back on here.
            holder.setContentVisible(true);
        }

        if (bannerBean.type.equals(LocalBannerBean.BannerType.DAILYHINTS_B)) {
            // The cast requires every DAILYHINTS_B bean to be a DailyHintsBanner, otherwise a
            // ClassCastException is thrown.
            DailyHintsBanner hintsBanner = (DailyHintsBanner) bannerBean;
            float ratio = 1f;
            // 背景
            holder.itemView.setBackgroundResource(R.drawable.banner_bg_hint3);
            if (DeviceUtils.isTablet(App.getInstance())) {
                ratio = 1.5f;
            }
            // Each text view's visibility is set explicitly because a reused holder may still show
            // views left over from another banner type.
            holder.titleView.setVisibility(View.GONE);
            holder.subtitleView.setVisibility(View.GONE);
            holder.buttonView.setVisibility(View.GONE);
            holder.dailyHintsTitleView.setVisibility(View.VISIBLE);
            holder.dailyHintsTimeView.setVisibility(View.VISIBLE);
            holder.dailyHintsTitleView2.setVisibility(View.GONE);
            holder.dailyHintsButtonView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.timeTitleView.setVisibility(View.GONE);
            holder.dailyHintsTitleView.setText(R.string.pbn_main_banner_title_dailyhints);
            holder.dailyHintsTimeView.setText(R.string.pbn_main_banner_msg_dailyhints);


            //图片调整
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImageView.getLayoutParams();
            // Converts dp to pixels by hand and then truncates. At density 2.0 a phone gets 18,
            // 66, 292 and 240 px for top margin, end margin, width and height; a tablet at the
            // same density gets 27, 99, 438 and 360.
            int topMargin = (int) (9 * mRes.getDisplayMetrics().density * ratio);
            int endMargin = (int) (33 * mRes.getDisplayMetrics().density * ratio);
            int width = (int) (146 * mRes.getDisplayMetrics().density * ratio);
            int height = (int) (120 * mRes.getDisplayMetrics().density * ratio);

            layoutParams.topMargin = topMargin;
            layoutParams.setMarginEnd(endMargin);
            layoutParams.width = width;
            layoutParams.height = height;
            holder.rightImageView.setLayoutParams(layoutParams);

            //图片
            int drawableResId = R.drawable.banner_img_hint1;
            // hintCount 3 or 6 picks its own image; any other count keeps the hint1 image.
            switch (hintsBanner.hintCount) {
                case 3:
                    drawableResId = R.drawable.banner_img_hint3;
                    break;
                case 6:
                    drawableResId = R.drawable.banner_img_hint6;
                    break;
                default:
                    break;
            }
            loadBannerDrawable(holder.rightImageView, drawableResId);
        } else if (bannerBean.type.equals(LocalBannerBean.BannerType.DAILYHINTS_C)) {
            // Same layout and sizes as DAILYHINTS_B except for a 27dp top margin and a fixed hint1
            // image; the cast requires a DailyHintsAltBanner.
            DailyHintsAltBanner altBanner = (DailyHintsAltBanner) bannerBean;
            float ratio = 1f;
            // 背景
            holder.itemView.setBackgroundResource(R.drawable.banner_bg_hint3);
            if (DeviceUtils.isTablet(App.getInstance())) {
                ratio = 1.5f;
            }

            //图片调整
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImageView.getLayoutParams();
            int topMargin = (int) (27 * mRes.getDisplayMetrics().density * ratio);
            int endMargin = (int) (33 * mRes.getDisplayMetrics().density * ratio);
            int width = (int) (146 * mRes.getDisplayMetrics().density * ratio);
            int height = (int) (120 * mRes.getDisplayMetrics().density * ratio);

            layoutParams.topMargin = topMargin;
            layoutParams.setMarginEnd(endMargin);
            layoutParams.width = width;
            layoutParams.height = height;
            holder.rightImageView.setLayoutParams(layoutParams);

            loadBannerDrawable(holder.rightImageView, R.drawable.banner_img_hint1);

            int counter = altBanner.counter;
            // When not waiting, the page shows the second title and a blue "get free" button. When
            // waiting, it shows only the countdown title and the counter as plain text, so a
            // counter of 5 is displayed as "5".
            if (!altBanner.waiting) {
                holder.titleView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
                holder.buttonView.setVisibility(View.GONE);
                holder.dailyHintsTitleView.setVisibility(View.GONE);
                holder.dailyHintsTimeView.setVisibility(View.GONE);
                holder.dailyHintsTitleView2.setVisibility(View.VISIBLE);
                holder.dailyHintsButtonView.setVisibility(View.VISIBLE);
                holder.timeView.setVisibility(View.GONE);
                holder.timeTitleView.setVisibility(View.GONE);
                holder.dailyHintsTitleView2.setText(R.string.pbn_main_banner_title_dailyhints);
                holder.dailyHintsButtonView.setBackgroundResource(R.drawable.banner_btn_blue_rect);
                holder.dailyHintsButtonView.setText(R.string.pbn_daliy_free_hints_get_free);
                holder.dailyHintsButtonView.setTextColor(0xffffffff);
            } else {
                holder.titleView.setVisibility(View.GONE);
                holder.subtitleView.setVisibility(View.GONE);
                holder.buttonView.setVisibility(View.GONE);
                holder.dailyHintsTitleView.setVisibility(View.GONE);
                holder.dailyHintsTimeView.setVisibility(View.GONE);
                holder.dailyHintsTitleView2.setVisibility(View.GONE);
                holder.dailyHintsButtonView.setVisibility(View.GONE);
                holder.timeView.setVisibility(View.VISIBLE);
                holder.timeTitleView.setVisibility(View.VISIBLE);

                holder.timeTitleView.setText(R.string.pbn_main_banner_title_dailyhints_wait);
                holder.timeView.setText(counter + "");
            }
        } else {
            // Hides the daily-hints and timer views before the facebook, gift or daily-hints
            // branches run, so each branch only has to set up its own views.
            holder.dailyHintsTitleView.setVisibility(View.GONE);
            holder.dailyHintsTimeView.setVisibility(View.GONE);
            holder.dailyHintsTitleView2.setVisibility(View.GONE);
            holder.dailyHintsButtonView.setVisibility(View.GONE);
            holder.timeView.setVisibility(View.GONE);
            holder.timeTitleView.setVisibility(View.GONE);
            if (bannerBean.isFacebook()) {
                holder.itemView.setBackgroundResource(R.drawable.img_banner_bg_blue);

                float ratio = 1f;
                if (DeviceUtils.isTablet(App.getInstance())) {
                    ratio = 1.5f;
                }

                holder.titleView.setText(R.string.pbn_main_banner_title_facebook);
                holder.subtitleView.setText(R.string.pbn_main_banner_msg_facebook);
                holder.buttonView.setText(R.string.pbn_main_banner_btn_open);
                holder.buttonView.setBackgroundResource(R.drawable.bg_banner_btn_blue);

                //图片调整
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImageView.getLayoutParams();
                // getDimensionPixelSize already returns pixels, so only the tablet ratio is
                // applied here; the product is truncated back to int.
                int topMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s27) * ratio);
                int endMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s9) * ratio);
                int width = (int) (mRes.getDimensionPixelSize(R.dimen.s138) * ratio);
                int height = (int) (mRes.getDimensionPixelSize(R.dimen.s124) * ratio);

                layoutParams.topMargin = topMargin;
                layoutParams.setMarginEnd(endMargin);
                layoutParams.width = width;
                layoutParams.height = height;
                holder.rightImageView.setLayoutParams(layoutParams);

                loadBannerDrawable(holder.rightImageView, R.drawable.img_banner_fb);
            } else if (bannerBean.isGift()) {
                float ratio = 1f;
                // A claimed gift shown by a GiftBannerBean becomes a countdown page with the
                // bean's timeText. The title views are made INVISIBLE rather than GONE, so they
                // still hold their layout space.
                if (DailyConfig.isClaimed() && bannerBean instanceof GiftBannerBean) {
                    holder.titleView.setVisibility(View.INVISIBLE);
                    holder.subtitleView.setVisibility(View.INVISIBLE);
                    holder.buttonView.setVisibility(View.INVISIBLE);
                    holder.timeTitleView.setVisibility(View.VISIBLE);
                    holder.timeView.setVisibility(View.VISIBLE);

                    holder.timeView.setText(((GiftBannerBean) bannerBean).timeText);
                    loadBannerDrawable(holder.rightImageView, R.drawable.img_banner_clock);
                    holder.itemView.setBackgroundResource(R.drawable.bg_banner_gift_clock);
                } else {
                    holder.timeTitleView.setVisibility(View.INVISIBLE);
                    holder.timeView.setVisibility(View.INVISIBLE);
                    holder.titleView.setText(R.string.pbn_main_banner_title_gift);
                    // Reached as claimed only when the bean is not a GiftBannerBean, in which case
                    // the claimed subtitle is shown instead of the countdown.
                    holder.subtitleView.setText(DailyConfig.isClaimed() ? R.string.pbn_main_banner_title_gitf_claimed
                            : R.string.pbn_main_banner_title_gitf_txt);
                    holder.buttonView.setText(R.string.pbn_placement_bonus_get_now);
                    holder.buttonView.setBackgroundResource(R.drawable.bg_banner_btn_pink);
                    loadBannerDrawable(holder.rightImageView, R.drawable.img_banner_daily);
                    holder.itemView.setBackgroundResource(R.drawable.bg_banner_gift);
                }
                // Computed after both gift variants so the same scaled size applies whichever
                // image was loaded.
                if (DeviceUtils.isTablet(App.getInstance())) {
                    ratio = 1.5f;
                }

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImageView.getLayoutParams();
                int topMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s19) * ratio);
                int endMargin = 0;
                int width = (int) (mRes.getDimensionPixelSize(R.dimen.s169) * ratio);
                int height = (int) (mRes.getDimensionPixelSize(R.dimen.s128) * ratio);

                layoutParams.topMargin = topMargin;
                layoutParams.setMarginEnd(endMargin);
                layoutParams.width = width;
                layoutParams.height = height;
                holder.rightImageView.setLayoutParams(layoutParams);

                // Only the gift branch sets enabled; the other branches keep whatever enabled
                // state the holder already had.
                holder.setEnabled(true);
            } else if (bannerBean.isDailyHints()) {
                float ratio = 1f;
                if (DeviceUtils.isTablet(App.getInstance())) {
                    ratio = 1.5f;
                }

                holder.itemView.setBackgroundResource(R.drawable.img_banner_bg_blue);
                holder.titleView.setText(R.string.pbn_main_banner_title_dailyhints);
                holder.subtitleView.setText(R.string.pbn_main_banner_msg_dailyhints);
                holder.buttonView.setText(R.string.pbn_daliy_free_hints_get_free);
                holder.buttonView.setBackgroundResource(R.drawable.bg_banner_btn_blue);

                //图片调整
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.rightImageView.getLayoutParams();
                int topMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s27) * ratio);
                int endMargin = (int) (mRes.getDimensionPixelSize(R.dimen.s9) * ratio);
                int width = (int) (mRes.getDimensionPixelSize(R.dimen.s138) * ratio);
                int height = (int) (mRes.getDimensionPixelSize(R.dimen.s124) * ratio);

                layoutParams.topMargin = topMargin;
                layoutParams.setMarginEnd(endMargin);
                layoutParams.width = width;
                layoutParams.height = height;
                holder.rightImageView.setLayoutParams(layoutParams);

                loadBannerDrawable(holder.rightImageView, R.drawable.img_2hints);
            } else {
                // A local type matching none of the branches shows nothing, and its background is
                // cleared so a reused holder keeps no stale image.
                holder.setContentVisible(false);
                holder.itemView.setBackground(null);
            }
        }
    }

    /**
     * The int id is boxed as the cache key. A miss, or a cached BitmapDrawable whose bitmap is
     * null or recycled, reloads the drawable from the view's resources and replaces the entry.
     * LruCache counts each entry as 1 by default, so at most 5 drawables are held.
     */
    private void loadBannerDrawable(ImageView view, int resId) {
        Drawable drawable = bannerDrawableCache.get(resId);
        if (!isDrawableValid(drawable)) {
            drawable = view.getContext().getResources().getDrawable(resId);
            bannerDrawableCache.put(resId, drawable);
        }
        view.setImageDrawable(drawable);
    }

    private void bindDynamicBanner(int position, Context context, DynamicBannerBean bannerBean,
                                   BannerViewHolder holder) {
        holder.setContentVisible(false);
        // Drawable.createFromPath returns null when the file cannot be decoded, and
        // setBackground(null) then leaves the page with no background.
        Drawable drawable = Drawable.createFromPath(bannerBean.bannerData.getLocalPath());
        holder.itemView.setBackground(drawable);
        // Logged once per position with the banner's id, on the same first-bind rule as local
        // banners.
        if (!shownDynamicBanners.get(position)) {
            PbnAnalyze.Library2.showBannerPic(bannerBean.bannerData.getId());
            shownDynamicBanners.put(position, true);
        }
    }

    /**
     * Only BitmapDrawables are checked for a missing or recycled bitmap; any other non-null
     * drawable counts as reusable.
     */
    private boolean isDrawableValid(Drawable drawable) {
        if (drawable == null) {
            return false;
        }
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup viewGroup, Context context) {
        // Inflated with the carousel's container as parent to get matching layout params, but not
        // attached; the carousel adds the page view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_banner_page, viewGroup, false);
        return new BannerViewHolder(view);
    }
}
