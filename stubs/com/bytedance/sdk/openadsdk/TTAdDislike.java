// Stand-in for the Toutiao / Pangle ad SDK (com.bytedance.sdk.openadsdk): the "dislike" menu of an
// ad and its callback.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value);

        void onCancel();
    }
}
