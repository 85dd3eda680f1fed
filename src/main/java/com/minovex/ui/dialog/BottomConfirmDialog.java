/*
 * A bottom-anchored confirmation sheet is built through two factories, one for delete and one for
 * restart. They differ in message, optional description and which analytics tracker gets the show,
 * confirm and close events. The factories choose the string resources, and onCreate picks one of
 * two layouts depending on whether a description exists. show() stretches the window to full width
 * at the bottom and reports a show event. Any dismissal reports a close through the listener set
 * in the constructor, except the confirm button, which removes that listener first, reports
 * confirm and then runs the caller's listener.
 */
package com.minovex.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.common.share.SystemUiUtils;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class BottomConfirmDialog extends Dialog {


    private final int descResId;
    private final int msgResId;
    private final int btnResId;
    private final View.OnClickListener listener;
    private boolean immersiveEnabled = true;
    private final boolean hasDesc;
    private final String analyzeId;
    private final boolean isRestart;

    public static BottomConfirmDialog createDeleteDialog(Context context, String analyzeId, View.OnClickListener listener) {
        // Passing -1 as the description makes hasDesc false, so the delete sheet uses the
        // single-message layout.
        return new BottomConfirmDialog(context, R.string.pbn_alert_msg_delete, -1, R.string.pbn_common_btn_delete, listener,analyzeId,false);
    }

    public static BottomConfirmDialog createRestartDialog(Context context, boolean isOver,String analyzeId, View.OnClickListener listener) {
        // isOver picks the completed or the half-finished message. The restart description is
        // always passed, so restart gets the two-text layout.
        return new BottomConfirmDialog(context, isOver ? R.string.pbn_alert_msg_restart_completed : R.string.pbn_alert_msg_restart_half,
                R.string.pbn_alert_desc_restart,
                R.string.pbn_common_btn_restart, listener,analyzeId,true);
    }

    private BottomConfirmDialog(@NonNull Context context, int msgResId, int descResId, int btnResId, View.OnClickListener listener,String analyzeId,boolean isRestart) {
        super(context, R.style.BottomComfirmDialog);

        this.descResId = descResId;
        this.msgResId = msgResId;
        this.btnResId = btnResId;
        this.listener = listener;
        // Resource ids are positive, so any value of zero or below, such as -1 from the delete
        // factory, means no description.
        this.hasDesc = descResId > 0;
        this.analyzeId = analyzeId;
        this.isRestart = isRestart;
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Runs on every dismissal, including back press, outside touch and the close button, and
        // reports a close event to the tracker matching isRestart.
        setOnDismissListener(dialog -> reportDismiss(isRestart,analyzeId, dialog));
    }

    private static void reportDismiss(boolean isRestart, String analyzeId, DialogInterface dialog) {
        if(isRestart){
            PbnAnalyze.DialogsContainer.RestartDialogTracker.closeRestart(analyzeId);
        }else{
            PbnAnalyze.DialogsContainer.DeleteDialogTracker.closeDelete(analyzeId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(hasDesc ? R.layout.dialog_bottom_confirm_2 : R.layout.dialog_bottom_confirm_1);
        TextView tvMsg = findViewById(R.id.tv_msg);
        assert tvMsg != null;
        tvMsg.setText(msgResId);

        if (hasDesc) {
            TextView tvDesc = findViewById(R.id.tv_desc);
            assert tvDesc != null;
            tvDesc.setText(descResId);
        }

        TextView tvBtn = findViewById(R.id.tv_btn);
        assert tvBtn != null;
        tvBtn.setText(btnResId);

        View cardBtn = findViewById(R.id.card_btn);
        assert cardBtn != null;
        cardBtn.setOnClickListener(this::onButtonClick);

        View btnClose = findViewById(R.id.f_close);
        assert btnClose!=null;
        btnClose.setOnClickListener(this::onCloseClick);
        ImageView ivClose = findViewById(R.id.iv_close);
        btnClose.setOnTouchListener(new TouchFeedbackListener(ivClose));
    }

    private void onButtonClick(View view) {
        // Clearing the dismiss listener first stops dismiss() from also reporting a close, so a
        // confirmation yields only the confirm event. The caller's listener then runs after the
        // dialog is gone.
        setOnDismissListener(null);
        dismiss();
        if(isRestart){
            PbnAnalyze.DialogsContainer.RestartDialogTracker.confirmRestart(analyzeId);
        }else{
            PbnAnalyze.DialogsContainer.DeleteDialogTracker.confirmDelete(analyzeId);
        }
        listener.onClick(view);
    }


    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void show() {
        final Window window = getWindow();
        // Without a window nothing is shown and no show event is reported.
        if (window == null) {
            return;
        }
        // The window focus setting is turned off before super.show() and turned back on only after
        // immersive mode is applied to the decor view, bracketing the show. Both calls do nothing
        // when immersiveEnabled is false.
        setWindowImmersive(false, window);
        super.show();
        applyImmersive();
        setWindowImmersive(true, window);
        // These layout params are applied after super.show(). They stretch the window across the
        // screen width, size it to its content height and pin it to the bottom. The decor padding
        // is removed so the sheet reaches the edges.
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setAttributes(lp);
        //analyze
        if(isRestart){
            PbnAnalyze.DialogsContainer.RestartDialogTracker.showRestart(analyzeId);
        }else{
            PbnAnalyze.DialogsContainer.DeleteDialogTracker.showDelete(analyzeId);
        }
    }

    /**
     * Applies immersive mode to the decor view. It is skipped when immersiveEnabled is false or
     * there is no window.
     */
    protected void applyImmersive() {
        if (!immersiveEnabled) {
            return;
        }
        Window window = getWindow();
        if (null == window) {
            return;
        }
        SystemUiUtils.setImmersiveMode(window.getDecorView());
    }

    public void setWindowImmersive(boolean immersive, Window window) {
        if (null == window || !immersiveEnabled) {
            return;
        }

        SystemUiUtils.setWindowFocusable(immersive, window);
    }
}
