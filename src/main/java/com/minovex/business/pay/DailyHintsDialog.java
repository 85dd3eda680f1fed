/*
 * Shows the daily-hints gift dialog. onCreate() inflates the layout, wires the OK, close and
 * don't-remind controls, and reports that the gift was shown. OK reports a claim and then
 * dismisses, close only dismisses, and the don't-remind row flips the checkbox and writes the
 * reminder setting to CoinManager. show() makes the window background transparent after the base
 * dialog has been shown.
 */
package com.minovex.business.pay;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.ui.dialog.BaseDialog;
import com.minovex.ui.widget.TouchFeedbackListener;
import com.paintitfunny.colorbynumber.R;

public class DailyHintsDialog extends BaseDialog {

    private CheckBox checkBox;

    public DailyHintsDialog(@NonNull Context context) {
        super(context, R.style.ColorImgPrepareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_daily_hints);
        checkBox = findViewById(R.id.cb_not_remind);
        findViewById(R.id.btn_ok).setOnClickListener(this::onOkClicked);
        // The whole row toggles the box by hand and stores whether reminders stay on.
        findViewById(R.id.container_not_remind).setOnClickListener(this::onNotRemindClicked);
        View close = findViewById(R.id.frame_close);
        ImageView closeIv = findViewById(R.id.iv_close);
        close.setOnClickListener(this::onCloseClicked);
        // The touch listener on the close frame gives press feedback on the inner icon, in
        // addition to the click handler set above.
        close.setOnTouchListener(new TouchFeedbackListener(closeIv));
        PbnAnalyze.dailyHintsGiftTracker.showGift();
    }

    private void onOkClicked(View view) {
        PbnAnalyze.dailyHintsGiftTracker.clickClaim();
        dismiss();
    }

    /**
     * The value stored is the box's state before the flip. If the box was checked, it becomes
     * unchecked and reminders are set to true; if it was unchecked, it becomes checked and
     * reminders are set to false.
     */
    private void onNotRemindClicked(View view) {
        boolean checked = checkBox.isChecked();
        checkBox.setChecked(!checked);
        CoinManager.setRemindDailyHints(checked);
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    @Override
    public void show() {
        super.show();
        // getWindow() can return null, so the background is only changed when a window exists.
        Window window = getWindow();
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
