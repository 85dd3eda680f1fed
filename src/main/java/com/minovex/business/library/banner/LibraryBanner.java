/*
 * Wraps a carousel Banner and a placeholder image in one inflated layout and forces that layout's
 * height from a dimension resource. Autoplay, release and item-refresh calls are passed straight
 * to the carousel. setupBanner starts the carousel at most once per instance, guarded by loaded,
 * while updateBanner releases a running carousel first and then restarts it with the new images.
 * Once either call gets a non-null BannerBean the placeholder is hidden, and this class never
 * shows it again.
 */
package com.minovex.business.library.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.minovex.library.base.ViewUtils;
import com.paintitfunny.colorbynumber.R;
import com.youth.banner.Banner;
import com.youth.banner.loader.ImageLoaderInterface;

public class LibraryBanner extends FrameLayout {
    private Banner banner;
    private ImageView placeholder;
    private boolean loaded;

    public LibraryBanner(Context context) {
        super(context);
        initView(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LibraryBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setData(Object data) {
        banner.refreshItem(data);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Passing this as parent with attachToRoot false makes the inflater build FrameLayout
        // params from the layout's root attributes, so getLayoutParams below is non-null; the view
        // is attached by the addView that follows.
        ViewGroup mainView = (ViewGroup) layoutInflater.inflate(R.layout.layout_library_banner_inside, this, false);
        addView(mainView);

        banner = ViewUtils.findViewSafely(mainView, R.id.banner);
        banner.setIndicatorGravity(6);
        banner.setDelayTime(3000);
        placeholder = ViewUtils.findViewSafely(mainView, R.id.bannerPlaceHolder);
        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        // Replaces whatever height the layout XML declared, so the banner's height comes only from
        // this dimension.
        params.height = getResources().getDimensionPixelSize(R.dimen.library_banner_height);
        mainView.setLayoutParams(params);
    }

    public void startAutoPlay() {
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    public void stopAutoPlay() {
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    public void destroyBanner() {
        if (banner != null) {
            banner.releaseBanner();
        }
    }

    public void setupBanner(BannerBean bannerBean, ImageLoaderInterface imageLoader, com.youth.banner.a.a_2 listener) {
        banner.setImageLoader(imageLoader);
        // After the first successful start, later calls only swap the image loader; a null bean
        // leaves the placeholder visible and loaded false, so a later call can still start it.
        if (bannerBean != null && !loaded) {
            banner.setOnBannerListener(listener);
            banner.setImages(bannerBean.getBannerList());
            banner.start();
            placeholder.setVisibility(INVISIBLE);
            loaded = true;
        }
    }

    public void updateBanner(BannerBean bannerBean, ImageLoaderInterface imageLoader, com.youth.banner.a.a_2 listener) {
        banner.setImageLoader(imageLoader);
        // A carousel already started is released before new images are set, so updateBanner may be
        // called repeatedly with fresh data.
        if (loaded) {
            banner.releaseBanner();
        }
        if (bannerBean != null) {
            banner.setOnBannerListener(listener);
            banner.setImages(bannerBean.getBannerList());
            banner.start();
            placeholder.setVisibility(INVISIBLE);
            loaded = true;
        }
    }


}
