/*
 * Binds the profile header of the my-works list. It shows either a logged-in block with the name
 * and last sync time or a login prompt, along with the avatar, the achievement count, a progress
 * panel, and a badge bubble with its animation. bindHeader is the entry point: it attaches click
 * listeners once, then applies an optional PendingState. showBadge scales the bubble in over 400
 * ms and then starts an endlessly repeating wiggle, which hideBadge hides and cancels. The wiggle
 * animator is built lazily once and reused.
 */
package com.minovex.business.self.mywork;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.minovex.ImageLoader;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.self.ProgressViewHolder;
import com.minovex.business.self.login.LoginActivity;
import com.minovex.business.setting.SettingActivity;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.common.share.NumberHighlighter;
import com.minovex.data.userachieve.AchieveManager;
import com.minovex.ui.widget.EnglishWidget;
import com.minovex.ui.widget.RubikTextView;
import com.paintitfunny.colorbynumber.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ProfileHeaderHolder extends SimpleViewHolder {
    /**
     * One formatter shared by all holders. Locale.US fixes the digits and separators whatever the
     * device locale.
     */
    private static final SimpleDateFormat syncTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

    ConstraintLayout rootView;
    ImageView headerBgView;
    ImageView avatarView;
    TextView nameView;
    TextView syncTipView;
    View badgeButton;
    RubikTextView achieveNumView;
    View settingButton;

    private final ProgressViewHolder statsPanel;
    TextView loginHintView;
    View loginContainer;
    View loggedInContainer;
    // 徽章
    private View badgeBubble;
    /**
     * Guards bindListeners so repeated binds set the click listeners only once per holder.
     */
    boolean listenersBound = false;
    RubikTextView loginTipsView;
    private ObjectAnimator rotateAnimator;

    public ProfileHeaderHolder(@NonNull View itemView) {
        super(itemView);
        rootView = itemView.findViewById(R.id.root_view);
        headerBgView = itemView.findViewById(R.id.iv_header_bg);
        avatarView = itemView.findViewById(R.id.iv_header);
        nameView = itemView.findViewById(R.id.tv_name);
        loginHintView = itemView.findViewById(R.id.login_hint);
        syncTipView = itemView.findViewById(R.id.tv_sync_tip);
        badgeButton = itemView.findViewById(R.id.btn_badge);
        achieveNumView = itemView.findViewById(R.id.achieveNum);
        settingButton = itemView.findViewById(R.id.iv_setting);
        loggedInContainer = itemView.findViewById(R.id.logined_container);
        loginContainer = itemView.findViewById(R.id.unlogin_container);
        badgeBubble = itemView.findViewById(R.id.badgeBubble);
        loginTipsView = itemView.findViewById(R.id.loginTips);

        statsPanel = new ProgressViewHolder(itemView);

        // With achievements disabled, the badge button is hidden, and a count of 0 makes the count
        // view INVISIBLE.
        if (!AchieveManager.isEnabled()) {
            badgeButton.setVisibility(View.GONE);
            setAchieveNum(0);
        }

        // Keeps the view's current typeface family and only adds bold.
        achieveNumView.setTypeface(achieveNumView.getTypeface(), Typeface.BOLD);

    }

    void bindListeners(final Fragment controllerFragment) {
        if (listenersBound) {
            return;
        }

        listenersBound = true;

        settingButton.setOnClickListener(v -> {
            PbnAnalyze.MyWorkScreenTracker.clickSetting();
            SettingActivity.start(controllerFragment.getActivity());
        });


        badgeButton.setOnClickListener(v -> {
            PbnAnalyze.MyWorkScreenTracker.clickAch();
            AchieveActivity.open(controllerFragment.getActivity(), null, "mywork");
        });

        // The login screen opens only while no user id is stored. Once logged in, the hint ignores
        // taps.
        loginHintView.setOnClickListener(v -> {
            if (TextUtils.isEmpty(CloudUserHelper.getUserId())) {
                PbnAnalyze.MyWorkScreenTracker.clickLogIn();
                LoginActivity.start(controllerFragment.getActivity(), "mywork");
            }
        });
    }

    /**
     * A null pending leaves every view as it was. A pending without info still updates the
     * achievement count from pending.achieveNum.
     */
    public void bindHeader(@NonNull final Fragment controllerFragment, @Nullable MyWorksAdapter.PendingState pending) {
        bindListeners(controllerFragment);

        if (pending != null) {
            if (pending.info != null) {
                bindUser(controllerFragment, pending.info);
            }

            setAchieveNum(pending.achieveNum);
        }
    }

    public void bindUser(final Fragment controllerFragment, MyWorksAdapter.UserProfile info) {
        String syncTip = null;
        // The guest flag decides which of the two containers is visible. The other is set to GONE,
        // so it takes no space.
        if (!info.guest) {
            loggedInContainer.setVisibility(View.VISIBLE);
            loginContainer.setVisibility(View.GONE);
            nameView.setText(info.name);
            // The stored value is multiplied by 1000 to get milliseconds for Date; for example 60
            // becomes 60000. Zero or negative falls back to the sync-in-progress text.
            long lastSyncTime = CloudUserHelper.getLastSyncTime() * 1000L;
            if (lastSyncTime > 0) {
                syncTip = nameView.getResources().getString(R.string.pbn_myworks_last_sync_prefix) + " " + syncTimeFormat.format(new Date(lastSyncTime));
            } else {
                syncTip = nameView.getResources().getString(R.string.pbn_cloud_msg_user_data_sync);
            }
            syncTipView.setText(syncTip);
        } else {
            loginContainer.setVisibility(View.VISIBLE);
            loggedInContainer.setVisibility(View.GONE);

            if ("cn".equals("gp")){
                String  noLoginText = "95%的用户已登录，登录后可以同步数据";
                NumberHighlighter.highlightNumbers(loginTipsView, noLoginText, 0xFF20CEA0);
                loginTipsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, loginTipsView.getContext().getResources().getDimensionPixelOffset(R.dimen.s11));
                loginTipsView.setFontType(EnglishWidget.FONT_REGULAR);
            }
        }
        // Loads a white ColorDrawable through CircleCrop into the header background, giving a
        // white disc behind the avatar. The overridden target methods only call super.
        ImageLoader.with(controllerFragment)
                .load(new ColorDrawable(nameView.getResources().getColor(R.color.white)))
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(headerBgView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                    }
                });

        // Uses the avatar URL when present and otherwise the placeholder resource, both cropped to
        // a circle.
        ImageLoader.with(controllerFragment)
                .load(!TextUtils.isEmpty(info.avatarUrl) ? info.avatarUrl : info.placeholderRes)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new CircleCrop()))
                .into(new com.bumptech.glide.request.target.DrawableImageViewTarget(avatarView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                        super.onResourceReady(resource, transition);
                    }
                });

        // The stats panel's visibility, label and percent all come straight from the profile info.
        statsPanel.layout.setVisibility(info.visibility);
        statsPanel.percentText.setText(info.description);
        statsPanel.setPercent(info.count);
    }

    public void setAchieveNum(int num) {
        if (achieveNumView != null) {
            // A count of 0 or less makes the view INVISIBLE, not GONE, so the layout keeps its
            // space.
            achieveNumView.setText(num + "");
            achieveNumView.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Cancelling stops the repeating wiggle; the animator is kept for the next
     * startBadgeAnimation.
     */
    public void hideBadge() {
        badgeBubble.setVisibility(View.GONE);
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    public void showBadge() {
        badgeBubble.setVisibility(View.VISIBLE);
        // Scales both axes from 0 to 1, with the pivot at the view's bottom-right corner, where
        // both relative values are 1.0.
        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1,
                Animation.RELATIVE_TO_SELF,
                1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        anim.setDuration(400);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The wiggle starts only after the 400 ms scale-in has ended.
                startBadgeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        badgeBubble.startAnimation(anim);
    }

    private void startBadgeAnimation() {
        // A reused animator is cancelled and then started again from its beginning.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        } else {
            // Rotation keyframes by animation fraction: +3°, -3°, +3° at eighth steps, back to 0
            // at half, then held at 0 until the end. With 2000 ms that is a swing followed by a
            // pause before each repeat, although DecelerateInterpolator bends the timing.
            Keyframe k0 = Keyframe.ofFloat(0, 0);
            Keyframe k1 = Keyframe.ofFloat(0.125f, 3);
            Keyframe k2 = Keyframe.ofFloat(0.25f, -3);
            Keyframe k3 = Keyframe.ofFloat(0.375f, 3);
            Keyframe k4 = Keyframe.ofFloat(0.5f, 0);
            Keyframe k5 = Keyframe.ofFloat(0.625f, 0);
            Keyframe k6 = Keyframe.ofFloat(0.75f, 0);
            Keyframe k7 = Keyframe.ofFloat(0.875f, 0);
            Keyframe k8 = Keyframe.ofFloat(1, 0);

            PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, k0, k1, k2, k3, k4, k5, k6, k7, k8);
            rotateAnimator = ObjectAnimator.ofPropertyValuesHolder(badgeBubble, pvhRotation);
            rotateAnimator.setInterpolator(new DecelerateInterpolator());
            rotateAnimator.setDuration(2000);
            // Repeats until hideBadge cancels it.
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        }

        rotateAnimator.start();
    }
}
