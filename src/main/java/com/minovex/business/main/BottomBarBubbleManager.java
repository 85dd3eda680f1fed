/*
 * Shows red "Challenge" and "Jigsaw" text bubbles over the bottom bar and records in Prefs which
 * bubbles were seen or dismissed, so they do not return. The challenge path makes one network
 * request per process, compares the returned changeTime with the stored one, and adds the bubble
 * after the next layout pass. The jigsaw path either waits for a local broadcast the first time or
 * shows again at the next layout if it was shown but never dismissed. The two bubble fields are
 * shared: a challenge result removes any jigsaw bubble, and the jigsaw bubble is skipped while a
 * challenge bubble exists. dismissBubbles hides both and writes the flags that stop them from
 * coming back.
 */
package com.minovex.business.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.minovex.abtest.ABTestManager;
import com.minovex.library.base.Prefs;
import com.minovex.net.retrofit.ApiService;
import com.minovex.net.retrofit.RxTransformers;
import com.minovex.net.retrofit.entity.IEntity;
import com.minovex.ui.widget.BottomBarItemView;
import com.minovex.ui.widget.CommonBottomBarView;
import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

public class BottomBarBubbleManager {


    /**
     * Optional; if it is set and showing page 1 when a challenge arrives, no bubble is added.
     */
    private ViewPager viewPager;
    /**
     * Static, so across all instances the request is sent at most once per process; it is not
     * retried after an error.
     */
    private static boolean requested;
    /**
     * Each bubble field is non-null only while its view is meant to be visible; code compares the
     * fields against null instead of checking view visibility.
     */
    private RubikTextView challengeBubble;
    private RubikTextView jigsawBubble;
    /**
     * Uses the Looper of the thread that constructs this object, so construction must happen on a
     * thread that has one.
     */
    private Handler handler = new Handler();

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    public void showChallengeBubble(CommonBottomBarView parent, BottomBarItemView itemView, View bubbleAlignView) {
        //国内渠道需 dailyquotes_cn 实验为 new 才显示
        if ("gp".equals("cn") && !"new".equals(ABTestManager.getInstance().getString("dailyquotes_cn", "off"))) {
            return;
        }
        // Skips the request on API 24 (N) and below API 21. The flag is set before subscribing, so
        // repeated calls while the request is in flight start nothing new.
        if(!requested && Build.VERSION.SDK_INT != Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            requested = true;
            ApiService.service.getNewChallenge().compose(RxTransformers.unwrapData()).subscribe(
                    (newChallenge -> onChallengeResult(parent, itemView, bubbleAlignView, newChallenge)),
                    BottomBarBubbleManager::onError);
        }
    }

    private void onChallengeResult(CommonBottomBarView parent, BottomBarItemView itemView, View bubbleAlignView, NewChallenge newChallenge) throws Exception {
        showChallengeBubbleIfNeeded(newChallenge, parent, itemView, bubbleAlignView);
    }


    /**
     * Example: stored time 100 and server time 100 with the flag still true returns early. Server
     * time 120 resets the flag to false, stores 120 and shows the bubble. The same time with the
     * flag false shows the bubble again.
     */
    private void showChallengeBubbleIfNeeded(NewChallenge newChallenge, CommonBottomBarView parent, BottomBarItemView itemView, View bubbleAlignView) {
        if (newChallenge == null) {
            return;
        }
        long changeTime = newChallenge.changeTime;
        if(changeTime <= Prefs.getLong("ac_l_m_t", 0L)) {
            if(Prefs.getBoolean("i_a_b_c", true))
                return;
        } else {
            Prefs.putBoolean("i_a_b_c", false);
        }
        Prefs.putLong("ac_l_m_t", changeTime);

        parent.setItemDotVisible(1,false);
        //挑战气泡只是一个条件判断，这里不能设置代表jigsaw气泡消失的变量。
        if(jigsawBubble != null) {
            jigsawBubble.setVisibility(View.GONE);
            jigsawBubble = null;
        }
        // The new time is already saved and the flag stays false, so the same challenge can still
        // show on a later launch.
        if(viewPager != null && viewPager.getCurrentItem() == 1) {
            return;
        }

        // Waits for layout so that the item's left offset and width are measured. The listener
        // removes itself first so it runs only once.
        parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                challengeBubble = createBubble(parent.getContext(), "Challenge", itemView, bubbleAlignView, parent);
            }
        });
    }

    public void showJigsawBubble(CommonBottomBarView parent, BottomBarItemView itemView, View bubbleAlignView) {
        // With the literal "gp" not equal to "cn", the ternary yields "new" and the experiment is
        // not read; on the other branch the experiment value is used, defaulting to "off".
        boolean showGuide = "new".equals("gp".equals("cn") ? ABTestManager.getInstance().getString("dailyquotes_cn", "off") : "new");
        if(!showGuide) {
            return;
        }
       // The i_j_b_s key becomes true only in showJigsawBubbleNow, so before that first display
       // the bubble waits for the f_o_j_p broadcast.
       if(!Prefs.getBoolean("i_j_b_s", false)) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("f_o_j_p");
            LocalBroadcastManager.getInstance(parent.getContext()).registerReceiver(new BroadcastReceiver() {

                private void onBubbleTrigger(CommonBottomBarView parent, BottomBarItemView itemView, View bubbleAlignView) {
                    showJigsawBubbleNow(parent, itemView, bubbleAlignView);
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    // The show is posted to the handler's thread, and the receiver unregisters
                    // itself so only the first broadcast counts.
                    handler.post(() -> onBubbleTrigger(parent, itemView, bubbleAlignView));

                    LocalBroadcastManager.getInstance(parent.getContext()).unregisterReceiver(this);
                }
            }, filter);
        } else if(!Prefs.getBoolean("i_h_b_c", false)) {
           parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
               @Override
               public void onGlobalLayout() {
                    showJigsawBubbleNow(parent, itemView, bubbleAlignView);
                    parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
               }
           });
       }

    }

    public boolean isJigsawBubbleShowing() {
        return jigsawBubble != null;
    }

    /**
     * Nulling the fields makes isJigsawBubbleShowing false. The stored flags stop the jigsaw
     * layout branch and the current challenge from showing again.
     */
    public void dismissBubbles() {
        if(jigsawBubble != null) {
            jigsawBubble.setVisibility(View.GONE);
            Prefs.putBoolean("i_h_b_c",true);
            jigsawBubble = null;
        }
        if(challengeBubble != null) {
            challengeBubble.setVisibility(View.GONE);
            //同一挑战不再显示气泡
            Prefs.putBoolean("i_a_b_c",true);
            challengeBubble = null;
        }
    }

    /**
     * A visible challenge bubble takes precedence, and in that case the seen flag is not written.
     */
    private void showJigsawBubbleNow(CommonBottomBarView parent, BottomBarItemView itemView, View bubbleAlignView) {
        if(challengeBubble != null)
            return;

        parent.setItemDotVisible(1,false);
        // Marked as seen before the bubble is created, so later calls take the layout branch
        // instead of the broadcast branch.
        Prefs.putBoolean("i_j_b_s", true);


        jigsawBubble = createBubble(parent.getContext(), "Jigsaw", itemView, bubbleAlignView, parent);

    }

    private RubikTextView createBubble(Context context, String text, BottomBarItemView itemView, View bubbleAlignView, CommonBottomBarView parent) {

            Resources resources = context.getResources();
            RubikTextView centerView = new RubikTextView(context);
            centerView.setBackgroundResource(R.drawable.ic_red_bubble_drawable);
            centerView.setText(text);
            centerView.setFontType(1);
            centerView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(R.dimen.s10));
            centerView.setTextColor(Color.WHITE);
            centerView.setGravity(Gravity.CENTER);
            // Example: item left 200, align-view left 30 and item width 120 give a start margin of
            // 290 in LTR and 170 in RTL.
            int x = itemView.getLeft() + bubbleAlignView.getLeft();
            float parentRight = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_LTR ? itemView.getWidth() / 2.0F : -itemView.getWidth() / 2.0F;
            float xPos = x + parentRight;
            float yPos = resources.getDimensionPixelSize(R.dimen.s10);
            int height = resources.getDimensionPixelSize(R.dimen.s18);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, height);
            // The cast truncates toward zero, so 290.5 becomes 290.
            params.setMarginStart((int)xPos);
            params.topMargin = (int)yPos;

            parent.addView(centerView, params);
            return centerView;

    }

    private static void onError(Throwable throwable) throws Exception {

    }

    /**
     * Only changeTime is read; it is compared numerically with the last value stored in Prefs.
     */
    public static class NewChallenge implements IEntity {
        long changeTime;
    }
}
