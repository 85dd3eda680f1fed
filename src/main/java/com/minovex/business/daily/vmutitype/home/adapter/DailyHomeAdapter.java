package com.minovex.business.daily.vmutitype.home.adapter;

import android.content.Context;
import android.view.View;

import com.minovex.business.daily.feed.MonthHeaderHolder;
import com.minovex.business.daily.ui.FlyMessageHolder;
import com.minovex.business.daily.vmutitype.old_daily.DailyAdapter;
import com.paintitfunny.colorbynumber.R;

/**
 * Variant of DailyAdapter that swaps in the "_new" item layouts, uses MonthHeaderHolder for month
 * rows and builds FlyMessageHolder title rows in the small (not large daily) layout.
 */
public class DailyHomeAdapter extends DailyAdapter {


    public DailyHomeAdapter(Context context) {
        super(context);
    }

    @Override
    protected MonthHeaderHolder createMonthHolder(View v) {
        return new MonthHeaderHolder(v);
    }

    @Override
    protected FlyMessageHolder createFlyHolder(View v) {
        return new FlyMessageHolder(v, textureSize, bounceAnimation, bounds);
    }

    @Override
    protected int getPlaceLayout() {
        return R.layout.item_daily_place_new;
    }

    @Override
    protected int getTitleLayout() {
        return R.layout.item_daily_title_new;
    }

    @Override
    protected int getMonthLayout() {
        return R.layout.item_daily_month_new;
    }

    @Override
    protected int getImgLayout() {
        return R.layout.item_daily_img_new;
    }


}
