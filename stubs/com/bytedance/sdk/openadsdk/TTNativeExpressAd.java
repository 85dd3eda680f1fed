// Stand-in for the Toutiao / Pangle ad SDK (com.bytedance.sdk.openadsdk): a loaded express ad. The
// stand-in loader never delivers one. The interaction listener's methods are default no-ops, so a
// class that takes only some of the events still builds.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

public interface TTNativeExpressAd {
    interface ExpressAdInteractionListener {
        default void onAdClicked(View view, int type) {
        }

        default void onAdShow(View view, int type) {
        }

        default void onRenderSuccess(View view, float width, float height) {
        }

        default void onRenderFail(View view, String message, int code) {
        }
    }

    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void render();
}
