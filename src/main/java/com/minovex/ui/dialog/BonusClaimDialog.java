/*
 * Dialog for a bonus claim whose three states come from two fields: a non-negative total means a
 * result is shown, and otherwise status picks loading or network error. The caller drives it
 * through setStatus and setResult. render maps the fields onto the spinner, the message and the
 * single action button, whose click retries, claims the next bonus or closes the dialog.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.util.Consumer;

import com.paintitfunny.colorbynumber.R;

/**
 * Shows how claiming a bonus picture goes: a spinner while loading, an error with a retry button
 * after a network failure, and the number of pictures got with a button for the next bonus. Retry
 * and next hand the bonus id to claimer.
 */
public class BonusClaimDialog extends BaseDialog {

    public enum BonusStatus {
        LOADING, NET_ERROR
    }

    private final Consumer<String> claimer;
    private String bonusId;
    private String nextId;
    private BonusStatus status = BonusStatus.LOADING;
    /**
     * -1 means no result yet; any value of 0 or more selects the result state over status.
     */
    private int total = -1;
    private ProgressBar progressBar;
    private TextView messageView;
    private Button actionButton;

    public BonusClaimDialog(Context context, String bonusId, Consumer<String> claimer) {
        super(context, R.style.ColorImgPrepareDialog);
        this.bonusId = bonusId;
        this.claimer = claimer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout card = DialogViews.card(getContext());
        progressBar = new ProgressBar(getContext());
        card.addView(progressBar);
        messageView = DialogViews.text(card, "");
        actionButton = DialogViews.button(card, R.string.common_retry);
        actionButton.setOnClickListener(this::onActionClick);
        setContentView(card);
        render();
    }

    public void setStatus(BonusStatus status) {
        this.status = status;
        // Clearing total lets the new status show even after a result.
        this.total = -1;
        render();
    }

    /**
     * The claim worked: total pictures were added; nextId is the next bonus to claim, or empty.
     */
    public void setResult(String nextId, int total) {
        this.nextId = nextId;
        this.total = total;
        render();
    }

    /**
     * The button is hidden while loading, so a click can only come from the error or the result
     * state.
     */
    private void onActionClick(View view) {
        if (total >= 0) {
            // Example: setResult("b2", 3) shows the count 3 with the next button, and a tap makes
            // b2 the current bonus and calls claimer with it. The result stays on screen until the
            // caller reports a status or result. setResult("", 3) shows OK instead, and a tap
            // closes the dialog.
            if (!TextUtils.isEmpty(nextId)) {
                bonusId = nextId;
                claimer.accept(nextId);
            } else {
                dismiss();
            }
        } else {
            // In the error state the retry claims the same bonusId again.
            claimer.accept(bonusId);
        }
    }

    private void render() {
        // Calls made before onCreate only store the state; onCreate ends with render to show it.
        if (messageView == null) {
            return;
        }
        if (total >= 0) {
            progressBar.setVisibility(View.GONE);
            messageView.setText(getContext().getString(R.string.common_bonus_claim_done, total));
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(TextUtils.isEmpty(nextId) ? android.R.string.ok : R.string.common_bonus_claim_next);
        } else if (status == BonusStatus.NET_ERROR) {
            progressBar.setVisibility(View.GONE);
            messageView.setText(R.string.pbn_err_library_not_network);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(R.string.common_retry);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            messageView.setText(R.string.common_bonus_claiming);
            actionButton.setVisibility(View.GONE);
        }
    }
}
