/*
 * Inflates the activity_paint_pack layout without a parent and keeps its title bar, title, list,
 * back button and progress bar in fields for the caller to use. Each field stays null until
 * createView runs, and the list's scroll bar size is set to zero.
 */
package com.minovex.business.daily.jgs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

class PaintPackViews {
    View titleBar;
    RubikTextView titleView;
    RecyclerView packList;
    ImageView backButton;
    ProgressBar progressBar;


    /**
     * The returned root is not attached to anything, so the caller must add it to a window or
     * parent itself.
     */
    View createView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.activity_paint_pack, null);
        packList = rootView.findViewById(R.id.pack_list);
        titleBar = rootView.findViewById(R.id.title_bar);
        packList.setScrollBarSize(0);
        titleView = rootView.findViewById(R.id.title);
        backButton = rootView.findViewById(R.id.back_btn);
        progressBar = rootView.findViewById(R.id.progress_bar);
        return rootView;
    }
}
