/*
 * Bottom bar that builds its tabs from a ScrollableViewPager's adapter into a horizontal row and
 * keeps the items and the checked position in step. selectTab is the path that asks the listener
 * first, used by taps and callers; setCheckPos only changes the checked look. A
 * BottomBarBubbleManager owns the bubbles, which setupViewPager starts and checking position 1
 * dismisses. setupViewPager must come before any tab selection, since the items only exist
 * afterwards.
 */
package com.minovex.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.minovex.business.main.BottomBarBubbleManager;
import com.minovex.common.widget.ScrollableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen's bottom bar: one tab per page of the pager. A tap asks the listener, which may
 * refuse the tab; an accepted tab becomes the checked one. Bubbles can be laid over it as children.
 */
public class CommonBottomBarView extends RelativeLayout {
    private final LinearLayout tabRow;
    /**
     * Kept parallel to tabRow's children, so the list index is the tab position.
     */
    private final List<BottomBarItemView> items = new ArrayList<>();
    private OnTabSelectedListener listener;
    /**
     * -1 means no tab is checked yet, so the first selectTab on any position counts as a change.
     */
    private int checkedPos = -1;
    private final BottomBarBubbleManager bubbles = new BottomBarBubbleManager();

    public interface OnTabSelectedListener {
        /**
         * @return false to refuse the tab
         */
        boolean onTabSelected(int position, boolean isChange);
    }

    public CommonBottomBarView(Context context) {
        this(context, null);
    }

    public CommonBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * One tab per page, labelled with the page titles; existing tabs are replaced. The Challenge
     * and Jigsaw bubbles are started over tab 1 (Explore); checking that tab takes them down.
     */
    public void setupViewPager(ScrollableViewPager viewPager) {
        tabRow.removeAllViews();
        items.clear();
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gives an empty bar.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            BottomBarItemView item = new BottomBarItemView(getContext());
            item.setLabel(adapter.getPageTitle(i));
            // Copied into a final local for the click lambda.
            final int position = i;
            item.setOnClickListener(v -> selectTab(position, false));
            tabRow.addView(item, BottomBarItemView.weightParams());
            items.add(item);
        }
        // Reset because the rebuilt tabs all start unchecked.
        checkedPos = -1;
        bubbles.setViewPager(viewPager);
        // The bubbles need tab 1, so a bar with one tab or none starts no bubbles.
        if (items.size() > 1) {
            bubbles.showChallengeBubble(this, items.get(1), tabRow);
            bubbles.showJigsawBubble(this, items.get(1), tabRow);
        }
    }

    /**
     * Asks the listener, then checks the tab if it agreed. smoothScroll is passed on as isChange
     * when the tab really changes.
     */
    public void selectTab(int position, boolean smoothScroll) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        boolean change = position != checkedPos;
        // Taps pass smoothScroll false, so the listener always hears isChange false for them.
        // Example: a caller's selectTab(2, true) with tab 0 checked passes true, but selectTab(0,
        // true) passes false because 0 is already checked. The listener is asked even when the tab
        // does not change, and a null listener accepts every tab.
        if (listener != null && !listener.onTabSelected(position, change && smoothScroll)) {
            return;
        }
        setCheckPos(position);
    }

    public void setCheckPos(int position) {
        // No bounds check here: a position outside the tabs unchecks all of them and is still
        // stored, so the next selectTab counts as a change.
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setChecked(i == position);
        }
        checkedPos = position;
        // Reaching position 1 by either path dismisses the bubbles.
        if (position == 1) {
            bubbles.dismissBubbles();
        }
    }

    public void setItemDotVisible(int position, boolean visible) {
        if (position >= 0 && position < items.size()) {
            items.get(position).setDotVisible(visible);
        }
    }

    /**
     * Whether the Jigsaw bubble (BottomBarBubbleManager) shows over a tab; while it does, the
     * Explore list scrolls its jigsaw row to the top once.
     */
    public boolean isJigsawBubbleShowing() {
        return bubbles.isJigsawBubbleShowing();
    }
}
