// Stand-in for com.youth.banner.Banner (the youth banner library, not served on Maven Central):
// a ViewPager that pages through the data items, one page per item built by the image loader,
// turning the page by itself every delay while auto play runs, with a row of dots for the pages.
// Only the members the app calls.
package com.youth.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.loader.ImageLoaderInterface;
import com.youth.banner.loader.a_2;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"rawtypes", "unchecked"})
public class Banner extends FrameLayout {
    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> items = new ArrayList<>();
    /** Holders of the pages on screen, by position. */
    private final List<a_2> holders = new ArrayList<>();
    private ImageLoaderInterface imageLoader;
    private com.youth.banner.a.a_2 listener;
    private int delayTime = 2000;
    private boolean autoPlay;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && items.size() > 1) {
                // On the last page, the modulo sends the pager back to page 0 with a smooth scroll
                // back across all the pages. The youth banner instead loops seamlessly through
                // extra padding pages.
                pager.setCurrentItem((pager.getCurrentItem() + 1) % items.size(), true);
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
    }

    /** Where the dots sit: 5 start, 6 centre, 7 end. */
    public Banner setIndicatorGravity(int type) {
        int gravity = type == 5 ? Gravity.START : type == 7 ? Gravity.END : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        indicator.requestLayout();
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner setImageLoader(ImageLoaderInterface imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(com.youth.banner.a.a_2 listener) {
        this.listener = listener;
        return this;
    }

    public Banner setImages(List<?> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        return this;
    }

    /** Builds the pages from the items set and starts auto play. */
    public Banner start() {
        holders.clear();
        for (int i = 0; i < items.size(); i++) {
            holders.add(null);
        }
        // Pages run from 0 to size minus 1, with no padding pages, so the adapter's positions are
        // the item indexes and the holders list can be indexed by position.
        pager.setAdapter(new BannerAdapter());
        buildIndicator();
        startAutoPlay();
        return this;
    }

    /** Binds the item again into the page that shows it, after the item has changed. */
    public void refreshItem(Object item) {
        if (imageLoader == null || item == null) {
            return;
        }
        for (int i = 0; i < items.size() && i < holders.size(); i++) {
            if (items.get(i) == item && holders.get(i) != null) {
                imageLoader.displayImage(i, getContext(), item, holders.get(i));
            }
        }
    }

    public void startAutoPlay() {
        handler.removeCallbacks(turnPage);
        autoPlay = true;
        handler.postDelayed(turnPage, delayTime);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(turnPage);
    }

    /** Stops auto play and lets go of all pending work. */
    public void releaseBanner() {
        stopAutoPlay();
        handler.removeCallbacksAndMessages(null);
    }

    private void buildIndicator() {
        indicator.removeAllViews();
        if (items.size() < 2) {
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = dp(3);
            lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        updateIndicator(pager.getCurrentItem());
    }

    private void updateIndicator(int selected) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == selected ? Color.WHITE : 0x80FFFFFF);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    private final class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            a_2 holder = imageLoader.onCreateViewHolder(container, getContext());
            imageLoader.displayImage(position, getContext(), items.get(position), holder);
            holders.set(position, holder);
            View view = holder.a();
            view.setOnClickListener(v -> {
                if (listener != null) {
                    listener.a(holder, position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
            if (position < holders.size()) {
                holders.set(position, null);
            }
        }
    }
}
