/*
 * Row holder for a month header; it looks up the title text view once from the row's view.
 */
package com.minovex.business.daily.feed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.paintitfunny.colorbynumber.R;

public class MonthHeaderHolder extends BaseDailyHolder {

    public TextView titleView;

    public MonthHeaderHolder(@NonNull View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.textView);
    }
}
