/*
 * Holder whose FrameLayout with id fl is emptied and then filled with a single loading view,
 * created from the item view's context.
 */
package com.minovex.business.daily.vmutitype.home.item;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.minovex.business.daily.feed.BaseDailyHolder;
import com.minovex.common.widget.LoadingViewFactory;
import com.paintitfunny.colorbynumber.R;

public class ContainerViewHolder extends BaseDailyHolder {
    private View container;

    public ContainerViewHolder(@NonNull View itemView) {
        super(itemView);
        if (container == null) {
            container = LoadingViewFactory.create(itemView.getContext());
        }
        FrameLayout fl = itemView.findViewById(R.id.fl);
        // Clearing first means the frame only ever holds this one loading view.
        fl.removeAllViews();
        fl.addView(container);
    }
}
