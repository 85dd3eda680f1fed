/*
 * Keeps a title view's background in step with a list's scroll position: transparent while the
 * first item is fully in view, and a blurred drawable once it is not.
 */
package com.minovex.business.daily.vmutitype.util;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

public class DailyScrollHelper {

    /**
     * Adds a new listener on each call, so binding the same list twice attaches two listeners.
     */
    public static void bindScrollBackground(RecyclerView recyclerView, View titleContent) {
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The list must use a LinearLayoutManager or a subclass, or this cast throws.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Any other first position selects the blurred background, including -1 when no
                // item is fully visible, for example an item taller than the list.
                if (layoutManager != null && layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    titleContent.setBackgroundColor(App.getInstance()
                                                       .getResources()
                                                       .getColor(R.color.transparent));
                } else {

                    titleContent.setBackground(App.getInstance()
                                                  .getResources()
                                                  .getDrawable(R.drawable.bg_blur_title));
                }
            }
        });
    }
}
