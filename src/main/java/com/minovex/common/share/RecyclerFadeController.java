/*
 * Fades a view out when a RecyclerView starts scrolling and back in 700 ms after it comes to rest.
 * attachToRecyclerView installs a scroll listener that compares each new scroll state with the
 * previous one. Leaving idle cancels any pending fade-in and runs the fade-out, while returning to
 * idle posts a delayed fade-in. Both animators are created on first use and reused, and the view
 * stops being clickable from the start of a fade-out until a fade-in ends.
 */
package com.minovex.common.share;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerFadeController {

    private Handler scrollHandler;
    private ObjectAnimator fadeOutAnimator;
    private ObjectAnimator fadeInAnimator;
    private View targetView;

    public RecyclerFadeController(View targetView) {
        this.targetView = targetView;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        // With a null target no listener is added, and the controller stays inactive.
        if (targetView == null) {
            return;
        }
        // A no-argument Handler binds to the calling thread's looper, so attaching from the main
        // thread makes the delayed fade-in run there.
        scrollHandler = new Handler();
        Runnable playRunnable = this::playFadeIn;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Starts at 0, which is SCROLL_STATE_IDLE, so the first drag counts as leaving idle.
            private int lastScrollState = 0;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (lastScrollState == newState) {
                    return;

                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Any change into idle, whether from dragging or settling, schedules the
                    // fade-in; a new scroll within 700 ms removes it before it runs.
                    scrollHandler.postDelayed(playRunnable, 700);
                } else if (lastScrollState == RecyclerView.SCROLL_STATE_IDLE) {// 停止 --》 滑动
                    // Only a move out of idle gets here, so a change from dragging to settling
                    // neither cancels nor fades anything.
                    scrollHandler.removeCallbacks(playRunnable);
                    // Fades out only when the view is fully visible or still fading in. A running
                    // fade-in is cancelled first so the two animators do not both drive alpha.
                    if (targetView.getAlpha() == 1 || (fadeInAnimator != null && fadeInAnimator.isRunning())) {
                        if (fadeInAnimator != null) {
                            fadeInAnimator.cancel();
                        }
                        if (fadeOutAnimator == null) {
                            fadeOutAnimator = createFadeOutAnimator();
                        }
                        fadeOutAnimator.start();
                    }
                }

                lastScrollState = newState;
            }
        });

    }

    private void playFadeIn() {
        if (fadeInAnimator == null) {
            fadeInAnimator = createFadeInAnimator();
        }
        fadeInAnimator.start();
    }

    private ObjectAnimator createFadeOutAnimator() {
        // Always animates from 1 to 0, so a view caught partway through a fade-in jumps to full
        // opacity before fading out.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1.0f, 0.0f);
        objectAnimator.setDuration(600);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setClickable(false);
            }
        });
        return objectAnimator;
    }

    private ObjectAnimator createFadeInAnimator() {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(targetView, View.ALPHA, 0.0f, 1.0f);
        objectAnimator.setDuration(700);
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Also runs when cancel ends a fade-in; the fade-out that follows clears
                // clickability again in its start callback.
                targetView.setClickable(true);
            }
        });
        return objectAnimator;
    }
}
