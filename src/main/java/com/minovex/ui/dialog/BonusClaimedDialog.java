/*
 * Builds a one-button dialog in code: in onCreate, a card holding a line of text and an OK button
 * is made and set as the content view.
 */
package com.minovex.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.paintitfunny.colorbynumber.R;

/**
 * Tells that the bonus picture of a link was already claimed; OK closes it.
 */
public class BonusClaimedDialog extends BaseDialog {
    public BonusClaimedDialog(Context context, String bonusId) {
        super(context, R.style.ColorImgPrepareDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout card = DialogViews.card(getContext());
        DialogViews.text(card, getContext().getString(R.string.common_bonus_claimed));
        // android.R.string.ok is the platform's own localized OK label, and tapping it only
        // dismisses the dialog.
        DialogViews.button(card, android.R.string.ok).setOnClickListener(v -> dismiss());
        setContentView(card);
    }
}
