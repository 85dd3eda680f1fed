/*
 * Plays a reveal animation on a finished item, then either runs unlock animations on list items or
 * first smooth-scrolls the list to the next item and runs them there. playReveal prepares the
 * reveal animator and, when needed, a centring scroller, and the animations only start from
 * onResume through startAnimation, after the page is visible. The reveal's end listener hands off
 * to the scroller, whose stop builds and starts the AnimatorSet; otherwise the set is built at
 * once and started when the reveal ends. The list's scrolling stays disabled from the reveal until
 * the set ends or a timed fallback fires, and cancelAnimations breaks the chain.
 */
package com.minovex.business.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.minovex.business.activities.adapter.ActivitiesChallengeItem;
import com.minovex.business.activities.adapter.ActivitiesGridItem;
import com.minovex.business.activities.adapter.ActivitiesJgsItem;
import com.minovex.business.current.CurrentImage;
import com.minovex.business.daily.jgs.DailyJgsViewHolder;
import com.minovex.common.adapter.BindingAdapter;
import com.minovex.common.image.WorkListController;
import com.minovex.common.widget.CircularRevealFrameLayout;
import com.minovex.common.widget.UnSlidableRecyclerView;

import java.util.List;

public class ActivityAnimationController {
    /**
     * Pending reveal animator; cleared in its own end listener, so a later onResume does not
     * replay it.
     */
    private Animator currentAnimator;
    /**
     * Non-null only between playReveal and the end of the reveal, when it is handed to the layout
     * manager.
     */
    private LinearSmoothScroller scroller;
    /**
     * Unlock animations waiting to start; set to null once started so each set runs only once.
     */
    private AnimatorSet animatorSet;

    private UnSlidableRecyclerView recyclerView;
    private PageVisibility pageVisibility;
    private final Activity activity;

    /**
     * Created on the constructing thread's looper and used only for the scroll-enable fallback.
     */
    private Handler handler = new Handler();

    ActivityAnimationController(Activity activity, UnSlidableRecyclerView recyclerView,
                                PageVisibility pageVisibility) {
        this.recyclerView = recyclerView;
        this.pageVisibility = pageVisibility;
        this.activity = activity;
    }

    /**
     * @param view         需要播放动画的image
     * @param itemPos      需要播放动画的item在适配器中的位置
     * @param newFinishPos 新进行到的位置，用于自动向下滚动
     */
    void playReveal(BindingAdapter adapter, View view, boolean containConcreteAnimation,
                    int itemPos, int newFinishPos) {
        // A view that is not shown leaves any earlier pending animator in place.
        if (view == null) return;

        // FrameLayout targets get a 1000 ms circular reveal; other views get the splash-light
        // effect.
        if (view instanceof FrameLayout) {
            currentAnimator = CurrentImage.createRevealAnimator(view.getContext(), (FrameLayout) view, 1000);
        } else {
            currentAnimator = WorkListController.createSplashLightAnimator(view);
        }
        // Position 0 or -1 (no next item from the caller) skips the scroll; 0 still gets its
        // animation through buildAnimations' range check.
        if (containConcreteAnimation && newFinishPos > 0) {
            scroller = new LinearSmoothScroller(view.getContext()) {
                @Override
                public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd,
                                            int snapPreference) {
                    // Centres the target instead of aligning an edge: a view spanning 100..200 in
                    // a 0..1000 box gives 500 - 150 = 350.
                    int viewCenter = viewStart + (viewEnd - viewStart) / 2;
                    int boxCenter = boxStart + (boxEnd - boxStart) / 2;
                    return boxCenter - viewCenter;
                }

                @Override
                protected void onStop() {
                    super.onStop();
                    // The unlock set is built only after the scroll settles so the target item's
                    // views are bound and on screen.
                    buildAnimations(adapter, true, itemPos, newFinishPos);
                    if (animatorSet != null) {
                        animatorSet.start();
                        animatorSet = null;
                    }
                }
            };
            scroller.setTargetPosition(newFinishPos);
        } else {
            // Built now but not started; the reveal's end listener starts it.
            buildAnimations(adapter, containConcreteAnimation, itemPos, newFinishPos);
        }
    }


    private void buildAnimations(BindingAdapter adapter, boolean containConcreteAnimation,
                                 int itemPos, int newFinishPos) {
        animatorSet = new AnimatorSet();
        // The 800 ms duration is applied to every child animation added to this set.
        animatorSet.setDuration(800);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Re-enables scrolling normally; the 4 s handler post covers the case where this
                // never runs.
                recyclerView.setEnable(true);
            }
        });
        addItemAnimations(adapter, animatorSet, itemPos);
        // The next item is animated only when it lies within the adapter's range.
        if (containConcreteAnimation && newFinishPos >= 0 && newFinishPos < adapter.getItemCount()) {
            addItemAnimations(adapter, animatorSet, newFinishPos);
        }
    }


    /**
     * Adds nothing when the item is neither grid nor jigsaw type, so an empty set ends straight
     * away.
     */
    private void addItemAnimations(BindingAdapter adapter, AnimatorSet animSet, int itemPos) {
        BindingAdapter.AdapterItem adapterItem = adapter.getItem(itemPos);
        if (adapterItem instanceof ActivitiesGridItem) {
            ActivitiesGridItem activitiesGridItem = (ActivitiesGridItem) adapterItem;
            List<BindingAdapter.AdapterItem> itemList = activitiesGridItem.adapter.getItems();
            for (BindingAdapter.AdapterItem childItem : itemList) {
                // Only challenge children contribute animations; other grid children stay still.
                if (childItem instanceof ActivitiesChallengeItem) {
                    ((ActivitiesChallengeItem) childItem).playUnlockAnimation(animSet);
                }
            }
        } else if (adapterItem instanceof ActivitiesJgsItem) {
            // jgs动画
            ActivitiesJgsItem jgsItem = (ActivitiesJgsItem) adapterItem;
            // A jigsaw row whose nested list is not on screen adds no animations.
            RecyclerView recyclerViewIfShow = jgsItem.getRecyclerViewIfShown();
            if (recyclerViewIfShow == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerViewIfShow.getLayoutManager();
            if (layoutManager == null || !(layoutManager instanceof LinearLayoutManager)) {
                return;
            }
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Only pieces currently visible in the nested list are animated; off-screen holders
            // are skipped.
            int firstVisiblePie = linearLayoutManager.findFirstVisibleItemPosition();
            int lastVisiblePie = linearLayoutManager.findLastVisibleItemPosition();
            if (lastVisiblePie < firstVisiblePie) {
                return;
            }
            for (int k = firstVisiblePie; k <= lastVisiblePie; k++) {
                RecyclerView.ViewHolder viewHolder =
                        recyclerViewIfShow.findViewHolderForAdapterPosition(k);
                if (viewHolder == null || !(viewHolder instanceof DailyJgsViewHolder)) {
                    continue;
                }
                DailyJgsViewHolder holder = (DailyJgsViewHolder) viewHolder;
                holder.animateItems(animSet);
            }
        }
    }

    /**
     * Starts whatever playReveal prepared, so playReveal must be called before this to have any
     * effect.
     */
    void onResume() {
        startAnimation();
    }

    void cancelAnimations() {
        // Passing null removes every pending callback, including the scroll-enable fallback.
        handler.removeCallbacksAndMessages(null);
        if (currentAnimator != null) {
            // Detaching listeners means the end of the reveal no longer triggers the scroll or the
            // unlock set.
            currentAnimator.removeAllListeners();
            currentAnimator = null;
        }
        scroller = null;
        if (animatorSet != null) {
            animatorSet.removeAllListeners();
            animatorSet = null;
        }
    }

    private void startAnimation() {
        // Nothing pending, or already played.
        if (currentAnimator == null) {
            return;
        }
        // While the page is hidden the animator stays pending and a later onResume tries again.
        if (!pageVisibility.isPageVisible()) {
            return;
        }
        // Blocks user scrolling so it cannot fight the reveal or the smooth scroll.
        recyclerView.setEnable(false);

        // fallback: re-enable scrolling after 4 s
        handler.postDelayed(() -> ActivityAnimationController.this.enableRecycler(), 4000);
        currentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                // The animator can end after the screen is gone, so the chained scroll or set is
                // skipped then.
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return;
                }
                if (scroller != null) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // The scroller's onStop then builds and starts the unlock set.
                    layoutManager.startSmoothScroll(scroller);
                    scroller = null;
                } else if (animatorSet != null) {
                    // No scroll was needed, so the set built in playReveal runs right after the
                    // reveal.
                    animatorSet.start();
                    animatorSet = null;
                }
            }
        });
        currentAnimator.start();
    }

    private void enableRecycler() {
        recyclerView.setEnable(true);
    }


    /**
     * Only adds the hide animation to the given set; the caller starts the set, and on end the
     * layout is hidden and the clicked view enabled again.
     */
    public static void playRevealOut(AnimatorSet animatorSet,
                                     final CircularRevealFrameLayout revealLayout,
                                     final View clickView) {
        Animator.AnimatorListener listener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                revealLayout.setVisibility(View.GONE);
                if (clickView != null) {
                    clickView.setEnabled(true);
                }
            }
        };
        Animator animation = revealLayout.createHideAnimator();
        animation.addListener(listener);
        animatorSet.play(animation);
    }


    /**
     * Consulted only before the reveal starts, not while it runs.
     */
    public interface PageVisibility {
        boolean isPageVisible();
    }
}
