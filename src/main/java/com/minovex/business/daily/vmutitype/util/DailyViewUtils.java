/*
 * Small view helpers for the daily screen: a countdown to the end of the day, a see-all entry for
 * the carousel, and the tomorrow tip text.
 */
package com.minovex.business.daily.vmutitype.util;

import android.view.View;
import android.widget.TextView;

import com.minovex.App;
import com.minovex.business.daily.vmutitype.home.item.SeeAllPaintItem;
import com.minovex.common.adapter.BindingAdapter;
import com.paintitfunny.colorbynumber.R;

public class DailyViewUtils {

    /**
     * Returns the time left until 23:59:59 as HH:MM:SS, each part padded to two digits; inputs are
     * expected in 0-23 and 0-59. Example: 15:04:30 gives 8, 55 and 29, written 08:55:29.
     */
    public static StringBuilder formatCountdown(int hour, int minute, int second) {
        int htime = 23 - hour;
        int mtime = 59 - minute;
        int stime = 59 - second;

        StringBuilder timeSB = new StringBuilder();
        if (htime < 10) {
            timeSB.append("0");
        }
        timeSB.append(htime)
              .append(":");
        if (mtime < 10) {
            timeSB.append("0");
        }
        timeSB.append(mtime)
              .append(":");
        if (stime < 10) {
            timeSB.append("0");
        }
        timeSB.append(stime);
        return timeSB;
    }

    //添加skip item 至轮播列表最后
    public static void addMoreItem(BindingAdapter swipeItemAdapter,
                                   View.OnClickListener onClickListener, int skipTypeId) {
        // Carousels with fewer than 8 items get no see-all entry; each qualifying call appends
        // another one.
        if (swipeItemAdapter.getItemCount() < 8) {
            return;
        }
        SeeAllPaintItem swipeSwipeSeeAllItem = new SeeAllPaintItem(skipTypeId);
        swipeSwipeSeeAllItem.setClickListener(onClickListener);
        swipeItemAdapter.addItem(swipeSwipeSeeAllItem);
        swipeItemAdapter.notifyDataSetChanged();
    }

    public static void setTomorrowTip(View headerView) {
        String text = App.getInstance()
                         .getResources()
                         .getString(R.string.pbn_tommorrow_free_pic);
        // Puts a space after every colon in the localized string; for example, "a:b" becomes "a:
        // b".
        text = text.replace(":", ": ");
        TextView tvTomorrow = headerView.findViewById(R.id.tv_time_tip);
        tvTomorrow.setText(text);
    }
}
