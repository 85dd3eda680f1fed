/*
 * Shows a consent dialog that closes only through its agree button, because touches outside and
 * key presses are consumed. Its text comes from a string resource in which two key phrases, each
 * found by its last occurrence, are colored, underlined and made clickable to open the privacy or
 * terms page in WebViewActivity. Agreeing calls the caller's listener first, then logs the click,
 * stores "gdpr" as true and dismisses.
 */
package com.minovex.business.gdpr;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.business.setting.WebViewActivity;
import com.minovex.library.base.Prefs;
import com.minovex.ui.dialog.BaseDialog;
import com.paintitfunny.colorbynumber.R;

public class GdprDialog extends BaseDialog {
    private Activity activity;
    private View.OnClickListener clickListener;

    /**
     * The activity is kept for the span click handlers that start WebViewActivity. The listener
     * may be null.
     */
    public GdprDialog(Activity activity, View.OnClickListener listener) {
        super(activity, R.style.ColorImgPrepareDialog);
        this.activity = activity;
        this.clickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_gdpr_gp);

        findViewById(R.id.agree).setOnClickListener((v) -> onAgreeClicked(v));

        PbnAnalyze.PolicyDialogTracker.showPolicy();

        setCanceledOnTouchOutside(false);
        TextView tv = findViewById(com.minovex.purchase.R.id.content);

        String content = getContext().getResources().getString(R.string.gdpr_content_gp);
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        // Two color spans are built because a single span object attached to a second range is
        // moved there rather than copied.
        ForegroundColorSpan privacyTextSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_4273EF));
        ForegroundColorSpan termTextSpan = new ForegroundColorSpan(getContext().getResources().getColor(R.color.color_4273EF));

        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(activity, "http://legal.example/privacy.html",
                        activity.getResources().getString(R.string.pbn_gdpr_privacy_policy));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.color_4273EF));
                ds.setUnderlineText(true);
            }
        };
        ClickableSpan termSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewActivity.start(activity, "http://legal.example/terms.html",
                        activity.getResources().getString(R.string.pbn_common_btn_term_of_use));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getContext().getResources().getColor(R.color.color_4273EF));
                ds.setUnderlineText(true);
            }
        };

        String privacyPolicyKey = getContext().getResources().getString(R.string.gdpr_content_key_one);
        // lastIndexOf links only the final occurrence, so a key phrase that also appears earlier
        // in the text is linked just once, at its end.
        int privacyPolicyStartPosition = content.lastIndexOf(privacyPolicyKey);
        int privacyPolicyEndPosition = privacyPolicyStartPosition + privacyPolicyKey.length();

        // A key phrase that ends exactly at the end of the text is left unlinked: for 20
        // characters with a 5-letter key at 15, the end is 20, which is not below 20. A missing
        // key gives start -1, which the first test rejects.
        if (privacyPolicyStartPosition != -1 && privacyPolicyEndPosition < content.length()) {
            style.setSpan(privacyTextSpan, privacyPolicyStartPosition, privacyPolicyEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(privacySpan, privacyPolicyStartPosition, privacyPolicyEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        String termKey = getContext().getResources().getString(R.string.gdpr_content_key_two);
        int termStartPosition = content.lastIndexOf(termKey);
        int termEndPosition = termStartPosition + termKey.length();

        if (termStartPosition != -1 && termEndPosition < content.length()) {
            style.setSpan(termTextSpan, termStartPosition, termEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            style.setSpan(termSpan, termStartPosition, termEndPosition, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // LinkMovementMethod lets the ClickableSpans receive taps. Without it, the links would
        // show but not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setText(style);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // 按键事件不能cancel
        return true;
    }

    /**
     * Order: the caller's listener runs before the analytics call, the "gdpr" flag write and the
     * dismissal.
     */
    private void onAgreeClicked(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
        PbnAnalyze.PolicyDialogTracker.clickOk();
        Prefs.putBoolean("gdpr", true);
        dismiss();
    }
}
