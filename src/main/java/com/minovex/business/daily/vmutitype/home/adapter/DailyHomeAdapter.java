package com.minovex.business.daily.vmutitype.home.adapter;

import android.content.Context;
import android.view.View;

import com.minovex.business.daily.feed.MonthHeaderHolder;
import com.minovex.business.daily.ui.FlyMessageHolder;
import com.minovex.business.daily.vmutitype.old_daily.DailyAdapter;
import com.paintitfunny.colorbynumber.R;

/**
 * Variant of DailyAdapter that swaps in the "_new" item layouts, uses MonthHeaderHolder for place
 * rows and builds FlyMessageHolder title rows sized by the base itemWidth and itemHeight.
 */
public class DailyHomeAdapter extends DailyAdapter {


    public DailyHomeAdapter(Context context) {
        super(context);
    }

    @Override
    protected MonthHeaderHolder createPlaceHolder(View v) {
        return new MonthHeaderHolder(v);
    }

    @Override
    protected FlyMessageHolder createTitleHolder(View v) {
        return new FlyMessageHolder(v, context, itemWidth, itemHeight);
    }

    @Override
    protected int getPlaceLayoutId() {
        return R.layout.item_daily_place_new;
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.item_daily_title_new;
    }

    @Override
    protected int getMonthLayoutId() {
        return R.layout.item_daily_month_new;
    }

    @Override
    protected int getImgLayoutId() {
        return R.layout.item_daily_img_new;
    }


}
