/*
 * A bottom-anchored dialog that offers up to three action buttons in either download or share
 * mode. The mode and its parameters are fixed by the create factory that was used. onCreate
 * inflates the layout and binds the three slots and the close button through DialogViews. It then
 * shows, hides and labels the slots according to the mode. Each action click reports an ACTION_TAG
 * to the optional listener and then dismisses the dialog. show() wraps super.show() with focus and
 * immersive calls, then stretches the window across the bottom of the screen.
 */
package com.minovex.business.color.draw.finish;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.minovex.common.share.SystemUiUtils;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class FinishActionDialog290 extends Dialog {
    public enum ACTION_TAG {
        SHARE_QUOTES, SHARE_PIC, SHARE_VIDEO_NORMAL, SHARE_VIDEO_TIKTOK,
        DOWNLOAD_PIC, DOWNLOAD_QUOTES
    }

    public interface ActionListener {
        void notifyAction(FinishActionDialog290 dialog, ACTION_TAG tag);
    }

    public static class DownloadParams {
        public boolean hasPic;
        public boolean hasQuotes;
    }

    public static class ShareParams {
        public boolean hasPic;
        public boolean hasQuotes;
        public boolean hasVideo;
        public boolean isTiktok;
    }

    private static class DialogViews {
        FrameLayout closeLayout;
        TextView title;
        ImageView closeImage;
        ActionItem[] actionItems;

        void bindViews(Dialog owner) {
            // There are always three slots, and indices 0 to 2 map to ids f_0/iv_0/tv_0 through
            // f_2/iv_2/tv_2. bindDownload and bindShare index this array directly, so its size
            // must stay at 3.
            actionItems = new ActionItem[3];
            ActionItem item0 = new ActionItem();
            item0.layout = owner.findViewById(R.id.f_0);
            item0.icon = owner.findViewById(R.id.iv_0);
            item0.label = owner.findViewById(R.id.tv_0);
            actionItems[0] = item0;

            ActionItem item1 = new ActionItem();
            item1.layout = owner.findViewById(R.id.f_1);
            item1.icon = owner.findViewById(R.id.iv_1);
            item1.label = owner.findViewById(R.id.tv_1);
            actionItems[1] = item1;

            ActionItem item2 = new ActionItem();
            item2.layout = owner.findViewById(R.id.f_2);
            item2.icon = owner.findViewById(R.id.iv_2);
            item2.label = owner.findViewById(R.id.tv_2);
            actionItems[2] = item2;

            closeLayout = owner.findViewById(R.id.f_close);
            closeImage = owner.findViewById(R.id.iv_close);
            title = owner.findViewById(R.id.tv_title);
        }
    }

    private static class ActionItem {
        LinearLayout layout;
        ImageView icon;
        TextView label;

        @SuppressLint("ClickableViewAccessibility")
        void bind(@DrawableRes int iconRes, @StringRes int labelRes,
                View.OnClickListener listener) {
            icon.setImageResource(iconRes);
            label.setText(labelRes);
            layout.setOnClickListener(listener);
            layout.setOnTouchListener(new TouchFeedbackListener(icon));
        }

        void hide() {
            // GONE rather than INVISIBLE, so a hidden slot takes no space and the remaining slots
            // close up.
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * Download mode needs both hasPic and hasQuotes set to true, otherwise bindDownload throws
     * when the dialog is created.
     */
    public static FinishActionDialog290 create(Context context, DownloadParams params) {
        return new FinishActionDialog290(context, MODE_DOWNLOAD, params);
    }

    /**
     * Share mode; which slots appear depends on hasVideo, isTiktok and hasPic.
     */
    public static FinishActionDialog290 create(Context context, ShareParams params) {
        return new FinishActionDialog290(context, MODE_SHARE, params);
    }

    /**
     * Private mode codes, compared only in onCreate to decide how payload is cast.
     */
    private static final int MODE_DOWNLOAD = 2;
    private static final int MODE_SHARE = 1;

    private final int mode;
    /**
     * Holds DownloadParams for MODE_DOWNLOAD and ShareParams for MODE_SHARE. The constructor is
     * private, so only the factories can create the pair and the cast in onCreate matches.
     */
    private final Object payload;
    private @Nullable
    ActionListener actionListener;
    private DialogViews views;

    private FinishActionDialog290(Context context, int mode, Object payload) {
        super(context, R.style.BottomComfirmDialog);
        this.mode = mode;
        this.payload = payload;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Returns this so it can be chained after create. With null, action clicks only dismiss the
     * dialog.
     */
    public FinishActionDialog290 setActionListener(@Nullable ActionListener listener) {
        this.actionListener = listener;
        return this;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_colorfinish_actions);
        views = new DialogViews();
        views.bindViews(this);
        // Views must be bound before this dispatch, because both bind methods write into views.
        // Through the factories, the else branch is never reached.
        if (mode == MODE_DOWNLOAD) {
            bindDownload((DownloadParams) payload);
        } else if (mode == MODE_SHARE) {
            bindShare((ShareParams) payload);
        } else {
            throw new RuntimeException("logic err");
        }
        views.closeLayout.setOnClickListener(v -> onCloseClick(v));
        views.closeLayout.setOnTouchListener(new TouchFeedbackListener(views.closeImage));
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    @Override
    public void show() {
        Window window = getWindow();
        // Without a window, nothing is shown at all.
        if (window == null) {
            return;
        }
        // Focusable is switched with false before super.show() and with true after immersive mode
        // has been applied, so that call order must be kept.
        applyWindowFlags(false, window);
        super.show();
        applyImmersive(window);
        applyWindowFlags(true, window);
        // Applied after showing: full width, content height, gravity at the bottom, and zero decor
        // padding so the content reaches both side edges.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
    }

    private void bindDownload(DownloadParams params) {
        // Both flags must be true; if either is false, a RuntimeException is thrown from onCreate.
        if (!params.hasQuotes || !params.hasPic) {
            throw new RuntimeException("logic err");
        }
        views.title.setText(R.string.pbn_colorfinish_download_with);
        // Download uses two slots: slot 0 reports DOWNLOAD_QUOTES and slot 1 reports DOWNLOAD_PIC.
        // Their icons and labels come from the share resources.
        views.actionItems[2].hide();
        views.actionItems[0].bind(
                R.drawable.colorfinish_ic_share_dialog_quotes,
                R.string.pbn_colorfinish_share_quotes,
                this::onDownloadQuotesClick);
        views.actionItems[1].bind(
                R.drawable.colorfinish_ic_share_dialog_pic,
                R.string.pbn_colorfinish_share_pic,
                this::onDownloadPicClick);
    }

    private void onDownloadQuotesClick(View v) {
        notifyAction(ACTION_TAG.DOWNLOAD_QUOTES);
    }

    private void onDownloadPicClick(View v) {
        notifyAction(ACTION_TAG.DOWNLOAD_PIC);
    }

    private void bindShare(ShareParams params) {
        views.title.setText(R.string.pbn_colorfinish_share_with);
        // Slot 2 is the video slot. isTiktok chooses the douyin icon and SHARE_VIDEO_TIKTOK;
        // otherwise the video icon and SHARE_VIDEO_NORMAL are used. Without video, the slot is
        // hidden.
        if (params.hasVideo) {
            if (params.isTiktok) {
                views.actionItems[2].bind(R.drawable.colorfinish_ic_share_dialog_douyin,
                        R.string.pbn_colorfinish_share_video,
                        this::onShareTiktokClick);
            } else {
                views.actionItems[2].bind(R.drawable.colorfinish_ic_share_dialog_video,
                        R.string.pbn_colorfinish_share_video,
                        this::onShareVideoClick);
            }
        } else {
            views.actionItems[2].hide();
        }
        assert params.hasQuotes;
        // With a picture, slot 1 reports SHARE_PIC and slot 0 reports SHARE_QUOTES. Without one,
        // slot 1 is hidden and slot 0 shows the picture icon and reports SHARE_PIC. For example,
        // hasVideo=false and hasPic=false leave only slot 0 visible.
        if (params.hasPic) {
            views.actionItems[1].bind(R.drawable.colorfinish_ic_share_dialog_pic,
                    R.string.pbn_colorfinish_share_pic,
                    this::onSharePicClick);
            views.actionItems[0].bind(R.drawable.colorfinish_ic_share_dialog_quotes,
                    R.string.pbn_colorfinish_share_quotes,
                    this::onShareQuotesClick);
        } else {
            views.actionItems[1].hide();
            views.actionItems[0].bind(R.drawable.colorfinish_ic_share_dialog_pic,
                    R.string.pbn_colorfinish_share_pic,
                    this::onSharePicFallbackClick);
        }
    }

    private void onShareTiktokClick(View v) {
        notifyAction(ACTION_TAG.SHARE_VIDEO_TIKTOK);
    }

    private void onShareVideoClick(View v) {
        notifyAction(ACTION_TAG.SHARE_VIDEO_NORMAL);
    }

    private void onSharePicClick(View v) {
        notifyAction(ACTION_TAG.SHARE_PIC);
    }

    private void onShareQuotesClick(View v) {
        notifyAction(ACTION_TAG.SHARE_QUOTES);
    }

    private void onSharePicFallbackClick(View v) {
        notifyAction(ACTION_TAG.SHARE_PIC);
    }

    private void notifyAction(ACTION_TAG tag) {
        // The listener runs before dismiss, so it receives the dialog while it is still showing.
        // Every action click closes the dialog.
        if (actionListener != null) {
            actionListener.notifyAction(this, tag);
        }
        dismiss();
    }

    /**
     * The cancel argument is passed straight to SystemUiUtils as the focusable flag. A null window
     * is ignored.
     */
    private static void applyWindowFlags(boolean cancel, Window window) {
        if (window != null) {
            SystemUiUtils.setWindowFocusable(cancel, window);
        }
    }

    /**
     * 沉浸式显示
     */
    private static void applyImmersive(Window window) {
        // Skipped for a null window, so callers need not check first.
        if (window == null) {
            return;
        }
        SystemUiUtils.setImmersiveMode(window.getDecorView());
    }
}
