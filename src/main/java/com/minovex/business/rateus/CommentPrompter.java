/*
 * Posts one store-comment toast 1.5 seconds after a request when Google Play is available, or
 * shows an error toast at once when it is not. With a null handler, the available case shows
 * nothing.
 */
package com.minovex.business.rateus;

import android.content.Context;
import android.os.Handler;

import com.minovex.common.share.GooglePlayUtils;
import com.minovex.library.base.ToastUtils;
import com.paintitfunny.colorbynumber.R;

/**
 * Shows a delayed store comment hint when Google Play is available, otherwise an error toast.
 */
public class CommentPrompter {
    private Runnable showRunnable;

    public void showCommentPrompt(Context context, int rating, Handler handler) {
        if (GooglePlayUtils.isAvailable(context)) {
            if (handler != null) {
                // One runnable is created lazily and reused, so removeCallbacks can find a pending
                // post from an earlier call or from cancelPending.
                if (showRunnable == null) {
                    showRunnable = () -> showStoreToast();
                } else {
                    // Removing before reposting restarts the delay: calls 1 s apart yield one
                    // toast 1.5 s after the second call.
                    handler.removeCallbacks(showRunnable);
                }
                handler.postDelayed(showRunnable, 1500L);
            }
        } else {
            ToastUtils.showToastRes(R.string.pbn_err_msg_google_play_not_available);
        }
    }

    private static void showStoreToast() {
        ToastUtils.showToastRes(R.string.pbn_toast_hint_comment_in_play_store);
    }

    public void cancelPending(Handler handler) {
        if (handler != null && showRunnable != null) {
            handler.removeCallbacks(showRunnable);
        }
    }
}
