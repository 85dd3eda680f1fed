/*
 * Holds the views of one banner item layout, looked up once in the constructor, and lets callers
 * hide or show the banner's content as a group. a() hands the root view back to the base class,
 * and the enabled and selected flags change only through their setters.
 */
package com.minovex.business.library.banner;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

public class BannerViewHolder extends com.youth.banner.loader.a_2 {

    public final View itemView;

    public final TextView titleView, subtitleView, buttonView;

    public final ImageView rightImageView;

    public final TextView timeTitleView;

    public final TextView timeView;

    public final TextView dailyHintsTitleView;

    public final TextView dailyHintsTimeView;

    public final TextView dailyHintsTitleView2;

    public final TextView dailyHintsButtonView;

    /**
     * Starts true, while selected starts false.
     */
    private boolean enabled = true;

    private boolean selected;


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Each field is found by id in rootView; findViewById returns null for an id missing from the
     * inflated layout, and setContentVisible would then throw NullPointerException.
     */
    BannerViewHolder(View rootView) {
        this.itemView = rootView;
        titleView = rootView.findViewById(R.id.banner_tv_title);
        subtitleView = rootView.findViewById(R.id.banner_tv_subtitle);
        buttonView = rootView.findViewById(R.id.banner_tv_btn);
        rightImageView = rootView.findViewById(R.id.banner_iv_right);
        timeTitleView = rootView.findViewById(R.id.banner_tv_time_title);
        timeView = rootView.findViewById(R.id.banner_tv_time);
        dailyHintsTitleView = rootView.findViewById(R.id.banner_tv_dailyhints_title);
        dailyHintsTimeView = rootView.findViewById(R.id.banner_tv_dailyhints_time);
        dailyHintsTitleView2 = rootView.findViewById(R.id.banner_tv_dailyhints_title_2);
        dailyHintsButtonView = rootView.findViewById(R.id.banner_dailyhints_tv_btn);
    }

    /**
     * Returns the root view given to the constructor.
     */
    @Override
    public View a() {
        return itemView;
    }

    /**
     * Showing sets eight views VISIBLE while hiding sets ten GONE: timeTitleView and timeView are
     * only ever hidden here, so a caller that wants them back must set their visibility itself.
     */
    public void setContentVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            buttonView.setVisibility(View.VISIBLE);
            rightImageView.setVisibility(View.VISIBLE);
            dailyHintsTitleView.setVisibility(View.VISIBLE);
            dailyHintsTimeView.setVisibility(View.VISIBLE);
            dailyHintsTitleView2.setVisibility(View.VISIBLE);
            dailyHintsButtonView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            buttonView.setVisibility(View.GONE);
            rightImageView.setVisibility(View.GONE);
            timeTitleView.setVisibility(View.GONE);
            timeView.setVisibility(View.GONE);
            dailyHintsTitleView.setVisibility(View.GONE);
            dailyHintsTimeView.setVisibility(View.GONE);
            dailyHintsTitleView2.setVisibility(View.GONE);
            dailyHintsButtonView.setVisibility(View.GONE);
        }
    }
}
