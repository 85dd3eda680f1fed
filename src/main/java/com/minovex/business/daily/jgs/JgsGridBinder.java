/*
 * Holds the views of a row with four square piece cards inside a ConstraintLayout, and switches
 * them between a tiled layout and an expanded layout where the cards meet with no gaps. The
 * constructor picks the small and large card sizes from dimension resources by span count (2, 3 or
 * any other) and binds the four cards. setExpanded is the entry point: span 3 goes to
 * setItemsExpanded, which saves each card's original margins once and restores them on collapse;
 * other spans skip repeated states and set only the inner margins of each card.
 */
package com.minovex.business.daily.jgs;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.minovex.App;
import com.minovex.common.widget.CircularRevealFrameLayout;
import com.minovex.common.widget.SquareCardView;
import com.minovex.common.widget.TxtProgressBar;
import com.paintitfunny.colorbynumber.R;

public class JgsGridBinder {

    /**
     * Left, top, right and bottom margins of each card, captured on the first setItemsExpanded
     * call and used by span 3 only.
     */
    private int[][] savedMargins;
    /**
     * Last state applied for spans other than 3; because it starts false, a first
     * setExpanded(false) leaves the layout unchanged.
     */
    private boolean expanded;
    public final FrameLayout frameRoot;
    public final ProgressBar progressBar;
    public final ImageView flagView;
    public final SquareCardView cardRect;
    public final ConstraintLayout constraintRect;
    public final ItemViews[] itemViews;
    /**
     * Corner radius restored on every card when span 3 collapses.
     */
    private final float cornerRadius = App.getInstance().getResources().getDimension(R.dimen.s4);
    /**
     * Card side in the tiled layout; innerItemSizeLarge is the side in the expanded layout.
     */
    private final int innerItemSize;
    private final int innerItemSizeLarge;
    private final int spanCount;

    /**
     * For span 3 the large size is half of s300, so two large cards fill that width; for example
     * s300 of 600 px gives 300 px each.
     */
    public JgsGridBinder(View itemView, int spanCount) {
        this.spanCount = spanCount;
        frameRoot = itemView.findViewById(R.id.frame_root);
        progressBar = itemView.findViewById(R.id.progress);
        flagView = itemView.findViewById(R.id.topRightFlag);
        cardRect = itemView.findViewById(R.id.card_rect);
        cardRect.setScaleAvailable(false);
        cardRect.setEnabled(false);
        constraintRect = itemView.findViewById(R.id.constraint_rect);
        itemViews = new ItemViews[4];
        expanded = false;
        if (spanCount == 2) {
            innerItemSize = itemView.getResources()
                                    .getDimensionPixelSize(R.dimen.daily_jgs_inner_item_size);
            innerItemSizeLarge = itemView.getResources()
                                          .getDimensionPixelSize(R.dimen.daily_jgs_inner_item_size_large);
        } else if (spanCount == 3) {
            innerItemSizeLarge = itemView.getResources().getDimensionPixelSize(R.dimen.s300) / 2;
            innerItemSize =  itemView.getResources().getDimensionPixelSize(R.dimen.daily_jgs_inner_item_size_activities);
        } else  {
            innerItemSize = itemView.getResources()
                                    .getDimensionPixelSize(R.dimen.daily_jgs_inner_item_size_home);
            innerItemSizeLarge = itemView.getResources().getDimensionPixelSize(R.dimen.daily_jgs_inner_item_size_large_home);
        }
        SquareCardView card_item_0 = constraintRect.findViewById(R.id.item_0);
        ItemViews itemViews0 = new ItemViews();
        bindItem(card_item_0, itemViews0);
        this.itemViews[0] = itemViews0;
        SquareCardView card_item_1 = constraintRect.findViewById(R.id.item_1);
        ItemViews itemViews1 = new ItemViews();
        bindItem(card_item_1, itemViews1);
        this.itemViews[1] = itemViews1;
        SquareCardView card_item_2 = constraintRect.findViewById(R.id.item_2);
        ItemViews itemViews2 = new ItemViews();
        bindItem(card_item_2, itemViews2);
        this.itemViews[2] = itemViews2;
        SquareCardView card_item_3 = constraintRect.findViewById(R.id.item_3);
        ItemViews itemViews3 = new ItemViews();
        bindItem(card_item_3, itemViews3);
        this.itemViews[3] = itemViews3;
        // Every card starts touchable; span 1 also turns card scaling off.
        for (ItemViews view : itemViews) {
            view.card.setTouchable(true);
        }
        if (spanCount == 1) {
            for (ItemViews view : this.itemViews) {
                view.card.setScaleAvailable(false);
            }
        }
    }

    /**
     * Fills every reference of one ItemViews from its card, looked up by the ids in the item
     * layout.
     */
    private static void bindItem(SquareCardView cardView, ItemViews itemViews) {
        itemViews.card = cardView;
        itemViews.image = cardView.findViewById(R.id.imageView);
        itemViews.loadingBar = cardView.findViewById(R.id.progressBar);
        itemViews.flagImage = cardView.findViewById(R.id.ivFlag);
        itemViews.lockImage = cardView.findViewById(R.id.ivLock);
        itemViews.progressIndicator = cardView.findViewById(R.id.roundProgressBar);
        itemViews.lockMask = cardView.findViewById(R.id.lockMask);
    }

    /**
     * Runs on every bind with span 3 and is not skipped when the state is unchanged. Expanding
     * zeroes the margins, uses the large size, removes the radius and turns off touch and scaling
     * on each card while enabling the outer card; collapsing restores the saved margins, the small
     * size and cornerRadius.
     */
    private void setItemsExpanded(boolean expand) {
        if (savedMargins == null) {
            savedMargins = new int[itemViews.length][];
        }
        // 首次调用时记下各子项原始边距，收起时恢复
        if (savedMargins[0] == null) {
            for (int i = 0; i < itemViews.length; i++) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) itemViews[i].card.getLayoutParams();
                savedMargins[i] = new int[4];
                savedMargins[i][0] = lp.leftMargin;
                savedMargins[i][1] = lp.topMargin;
                savedMargins[i][2] = lp.rightMargin;
                savedMargins[i][3] = lp.bottomMargin;
            }
        }

        if (expand) {
            cardRect.setScaleAvailable(true);
            cardRect.setEnabled(true);
            for (ItemViews views : itemViews) {
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) views.card.getLayoutParams();
                lp.setMargins(0, 0 ,0 ,0);
                lp.width = lp.height = innerItemSizeLarge;
                views.card.setLayoutParams(lp);
                views.card.setRadius(0);
                views.card.setTouchable(false);
                views.card.setScaleAvailable(false);
            }
        } else {
            cardRect.setScaleAvailable(false);
            cardRect.setEnabled(false);
            for (int i = 0; i < itemViews.length; i++) {
                ItemViews views = itemViews[i];
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) views.card.getLayoutParams();
                int[] margins = savedMargins[i];
                lp.setMargins(margins[0], margins[1], margins[2], margins[3]);
                lp.width = lp.height = innerItemSize;
                views.card.setLayoutParams(lp);
                views.card.setRadius(cornerRadius);
                views.card.setTouchable(true);
                views.card.setScaleAvailable(true);
            }
        }
    }

    /**
     * Hides the progress indicator of all four cards.
     */
    public void hideProgress() {
        for (ItemViews view: itemViews) {
            view.progressIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Span 3 delegates to setItemsExpanded on every call; other spans return early when expand
     * matches the last applied state.
     */
    public void setExpanded(boolean expand) {
        if (spanCount == 3) {
            setItemsExpanded(expand);
            return;
        }

        if (expand == expanded) {
            return;
        }
        this.expanded = expand;
        cardRect.setScaleAvailable(expand);
        cardRect.setEnabled(expand);
        int margin;
        int innerItemSize;
        int innerCardRadius;
        boolean touchable;
        boolean scaleAvailable;
        // Collapsed values come from the span 2 dimensions with scaling on, or from the home
        // dimensions with scaling off for any other span.
        if (expand) {
            margin = 0;
            innerItemSize = innerItemSizeLarge;
            innerCardRadius = 0;
            touchable = false;
            scaleAvailable = false;
        }
        else {
            if (spanCount == 2) {
                margin = constraintRect.getResources().getDimensionPixelSize(
                        R.dimen.daily_jgs_item_inner_margin_half);
                innerCardRadius = constraintRect.getResources()
                                                .getDimensionPixelSize(R.dimen.daily_jgs_item_inner_radius);
                scaleAvailable = true;
            } else {
                margin = constraintRect.getResources().getDimensionPixelSize(
                        R.dimen.daily_jgs_item_inner_margin_half_home);
                innerCardRadius = constraintRect.getResources().getDimensionPixelSize(
                        R.dimen.daily_jgs_item_inner_radius_home);
                scaleAvailable = false;
            }

            innerItemSize = this.innerItemSize;
            touchable = true;
        }
        // Each card gets the margin only on the sides that face its neighbours: card 0 end and
        // bottom, 1 start and bottom, 2 end and top, 3 start and top. With a margin of 4 px
        // neighbouring cards end up 8 px apart, and 0 when expanded.
        ItemViews itemViews0 = itemViews[0];
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) itemViews0.card
                .getLayoutParams();
        lp.setMarginEnd(margin);
        lp.bottomMargin = margin;
        lp.width = innerItemSize;
        lp.height = innerItemSize;
        itemViews0.card.setLayoutParams(lp);
        itemViews0.card.setRadius(innerCardRadius);
        itemViews0.card.setTouchable(touchable);
        itemViews0.card.setScaleAvailable(scaleAvailable);

        ItemViews itemViews1 = itemViews[1];
        lp = (ConstraintLayout.LayoutParams) itemViews1.card.getLayoutParams();
        lp.setMarginStart(margin);
        lp.bottomMargin = margin;
        lp.width = innerItemSize;
        lp.height = innerItemSize;
        itemViews1.card.setLayoutParams(lp);
        itemViews1.card.setRadius(innerCardRadius);
        itemViews1.card.setTouchable(touchable);
        itemViews1.card.setScaleAvailable(scaleAvailable);

        ItemViews itemViews2 = itemViews[2];
        lp = (ConstraintLayout.LayoutParams) itemViews2.card.getLayoutParams();
        lp.setMarginEnd(margin);
        lp.topMargin = margin;
        lp.width = innerItemSize;
        lp.height = innerItemSize;
        itemViews2.card.setLayoutParams(lp);
        itemViews2.card.setRadius(innerCardRadius);
        itemViews2.card.setTouchable(touchable);
        itemViews2.card.setScaleAvailable(scaleAvailable);


        ItemViews itemViews3 = itemViews[3];
        lp = (ConstraintLayout.LayoutParams) itemViews3.card.getLayoutParams();
        lp.setMarginStart(margin);
        lp.topMargin = margin;
        lp.width = innerItemSize;
        lp.height = innerItemSize;
        itemViews3.card.setLayoutParams(lp);
        itemViews3.card.setRadius(innerCardRadius);
        itemViews3.card.setTouchable(touchable);
        itemViews3.card.setScaleAvailable(scaleAvailable);
    }

    /**
     * References to one card's views, filled once by bindItem and read by DailyJgsViewHolder on
     * every bind.
     */
    public static class ItemViews {

        public SquareCardView card;
        public ImageView image;

        public ProgressBar loadingBar;

        public ImageView flagImage;
        public ImageView lockImage;
        public TxtProgressBar progressIndicator;

        public CircularRevealFrameLayout lockMask;
    }

}
