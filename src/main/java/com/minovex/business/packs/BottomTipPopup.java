/*
 * Shows one non-focusable popup card at the bottom centre of an activity window, with a thumbnail
 * and an optional message, and hides it with an optional slide-down. The constructor inflates one
 * view and creates one PopupWindow, and every show reuses them. A show updates the content and the
 * click action even while the card is up, but it places and animates the card only when it first
 * appears. hide runs its follow-up action on every path: card not shown, no animation, or after
 * the slide-out ends.
 */
package com.minovex.business.packs;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

/**
 * A card that rises at the bottom of the screen with a picture and a short message, such as
 * "continue colouring" or the jigsaw pieces done; a tap on it runs its action.
 */
public class BottomTipPopup {
    private static final long ANIM_DURATION = 250;

    private final PopupWindow window;
    private final View content;
    private final ImageView thumbView;
    private final TextView messageView;

    public BottomTipPopup(Activity activity) {
        // Inflated with no parent, so the popup's wrap-content size decides how big the card is.
        content = LayoutInflater.from(activity).inflate(R.layout.layout_bottom_tip_popup, null, false);
        thumbView = content.findViewById(R.id.ivThumb);
        messageView = content.findViewById(R.id.tvMessage);
        window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // The last constructor argument false makes it non-focusable, and outside touches do not
        // close it, so the screen below keeps its input and the card leaves only through hide or
        // dismiss.
        window.setOutsideTouchable(false);
    }

    public void setBackgroundRes(int resId) {
        content.setBackgroundResource(resId);
    }

    /**
     * count is the number of jigsaw pieces done (shown as count/4); 0 shows no count.
     */
    public void show(Activity activity, boolean animate, View anchor, Bitmap thumbnail, int count,
                     Runnable onClick) {
        // With count 0 or below the message is null, and showWithMessage then hides the text line.
        String message = count > 0 ? activity.getString(R.string.packs_jigsaw_pieces_done, count) : null;
        showWithMessage(activity, animate, anchor, thumbnail, count, onClick, message);
    }

    public void showWithMessage(Activity activity, boolean animate, View anchor, Bitmap thumbnail,
                                int count, Runnable onClick, String message) {
        // Without a window token showAtLocation cannot attach the popup, so nothing is updated or
        // shown for a finishing activity or an anchor not yet in a window.
        if (activity.isFinishing() || anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        thumbView.setImageBitmap(thumbnail);
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        // The listener is replaced on every call, so the latest onClick wins; with a null onClick
        // the card stays tappable but does nothing.
        content.setOnClickListener(v -> {
            if (onClick != null) {
                onClick.run();
            }
        });
        // Already up: the content and click action above are refreshed, but the position and the
        // entry animation are left alone.
        if (window.isShowing()) {
            return;
        }
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.s16);
        // With Gravity.BOTTOM the y offset counts up from the bottom edge, so the card rests s16
        // above it.
        window.showAtLocation(anchor, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, margin);
        if (animate) {
            content.setAlpha(0f);
            // The card starts four margins below its rest and slides up while fading in. For
            // example, a margin of 48 px starts it 192 px lower.
            content.setTranslationY(margin * 4);
            content.animate().alpha(1f).translationY(0).setDuration(ANIM_DURATION).start();
        } else {
            // Resets the alpha and offset that an earlier hide's slide-out left on the reused
            // view, and stops any animation still attached.
            content.animate().cancel();
            content.setAlpha(1f);
            content.setTranslationY(0);
        }
    }

    /**
     * Hides the card, with its slide-out when animate, then runs after (may be null).
     */
    public void hide(boolean animate, Runnable after, Activity activity) {
        // Nothing to hide, but after still runs, so callers can always chain on hide.
        if (!window.isShowing()) {
            if (after != null) {
                after.run();
            }
            return;
        }
        // A missing or finishing activity gets no animation: the card is dismissed and after runs
        // at once.
        if (!animate || activity == null || activity.isFinishing()) {
            dismiss();
            if (after != null) {
                after.run();
            }
            return;
        }
        // Slides down by its own height while fading. dismiss and after run only in the end
        // action, so isShowing stays true for the 250 ms.
        content.animate().alpha(0f).translationY(content.getHeight()).setDuration(ANIM_DURATION)
                .withEndAction(() -> {
                    dismiss();
                    if (after != null) {
                        after.run();
                    }
                }).start();
    }

    public boolean isShowing() {
        return window.isShowing();
    }

    public void dismiss() {
        if (window.isShowing()) {
            window.dismiss();
        }
    }
}
