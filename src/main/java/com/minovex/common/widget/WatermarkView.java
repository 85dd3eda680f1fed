/*
 * A FrameLayout holding a text label, hidden until setup decides its visibility from the picture's
 * completion and a per-picture flag in Prefs. Hosts call setup, or one of the aliases that
 * delegate to it, before a tap can do anything. A tap runs the host's callback, then opens
 * RemoveWatermarkDialog with a RewardAdController whose ready callback sets the flag. The static
 * helpers read that same flag or the view's visibility, so these two decide whether exported
 * images and videos carry the mark.
 */
package com.minovex.common.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.minovex.business.ads.RewardAdController;
import com.minovex.business.library.reward.RewardReadyCallback;
import com.minovex.library.base.Prefs;
import com.minovex.ui.dialog.RemoveWatermarkDialog;
import com.paintitfunny.colorbynumber.R;

/**
 * The app's watermark over a finished picture. It shows while the picture is complete and its
 * watermark was not removed; a tap runs the page's callback and offers removal for a rewarded ad.
 * Once the reward is got, the picture's watermark is gone for good: here, in saved and shared
 * images and in videos.
 */
public class WatermarkView extends FrameLayout {
    /**
     * Prefs key prefix: the key for a picture is this prefix plus its id, so the flag is found
     * again only under the same id.
     */
    static final String KEY_PREFIX = "watermark_removed_";
    static final String AD_PLACEMENT = "remove_watermark";

    public String imageId;
    private String from;
    private Runnable clickCallback;
    private Activity activity;

    public WatermarkView(Context context) {
        this(context, null);
    }

    public WatermarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView mark = new TextView(context);
        mark.setText(context.getString(R.string.app_name) + "  \u00d7");
        mark.setTextColor(0xCCFFFFFF);
        mark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        mark.setShadowLayer(2f, 0f, 1f, 0x66000000);
        addView(mark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
        // The view stays hidden until setup, so an unbound view never shows the mark.
        setVisibility(GONE);
        setOnClickListener(v -> onWatermarkClick());
    }

    public void setup(String imageId, String from, boolean complete, Runnable clickCallback, Activity activity) {
        this.imageId = imageId;
        this.from = from;
        this.clickCallback = clickCallback;
        this.activity = activity;
        // The mark shows only when the picture is complete and its flag is not set; a null id
        // counts as not removed.
        setVisibility(complete && !isRemoved(imageId) ? VISIBLE : GONE);
    }

    public void bind(String imageId, String from, boolean complete, Runnable clickCallback, Activity activity) {
        setup(imageId, from, complete, clickCallback, activity);
    }

    public void init(String imageId, String from, boolean complete, Runnable clickCallback, Activity activity) {
        setup(imageId, from, complete, clickCallback, activity);
    }

    public void showWithCallback(String imageId, String from, boolean complete, Runnable clickCallback) {
        Context context = getContext();
        // The view's own context serves as the activity when it is one; otherwise activity is null
        // and taps only run the callback.
        setup(imageId, from, complete, clickCallback, context instanceof Activity ? (Activity) context : null);
    }

    private void onWatermarkClick() {
        if (clickCallback != null) {
            clickCallback.run();
        }
        // The dialog needs a FragmentActivity's fragment manager, and nothing is shown over a
        // finishing activity.
        if (!(activity instanceof FragmentActivity) || activity.isFinishing()) {
            return;
        }
        // The id is captured at tap time, because the view may be set up for another picture
        // before the reward arrives.
        final String id = imageId;
        RewardAdController controller = new RewardAdController(AD_PLACEMENT);
        controller.setReadyCallback(new RewardReadyCallback() {
            @Override
            public void onRewardReady() {
                markRemoved(id);
                // The flag is saved for the tapped picture either way, but the view hides only if
                // it still shows that picture.
                if (id != null && id.equals(imageId)) {
                    setVisibility(GONE);
                }
            }

            @Override
            public void onDialogBack() {
            }
        });
        new RemoveWatermarkDialog(id, controller)
                .show(((FragmentActivity) activity).getSupportFragmentManager(), "remove_watermark_" + from);
    }

    static void markRemoved(String imageId) {
        if (imageId != null) {
            Prefs.putBoolean(KEY_PREFIX + imageId, true);
        }
    }

    static boolean isRemoved(String imageId) {
        return imageId != null && Prefs.getBoolean(KEY_PREFIX + imageId, false);
    }

    /**
     * True when the watermark is showing, so saved and shared images carry it.
     */
    public static boolean getWatermark(WatermarkView view) {
        return view != null && view.getVisibility() == VISIBLE;
    }

    public static boolean captureBitmap(WatermarkView view) {
        return getWatermark(view);
    }

    public static boolean isShown(WatermarkView view) {
        return getWatermark(view);
    }

    /**
     * Whether a video of the picture gets the watermark: yes unless it was removed.
     */
    public static boolean needWatermark(int format, String imageId) {
        return !isRemoved(imageId);
    }

    public static boolean hasWatermark(int type, String imageId) {
        return needWatermark(type, imageId);
    }
}
