/*
 * Shows a long-press hint popup the fifth time onHintTriggered is called on this instance, unless
 * a Prefs flag says it was shown before. The flag is written just before showing, so later
 * instances never show it. The popup closes from its close button, from dismissHint, or on its own
 * 12 s after it appears, through dismissTask on the shared handler.
 */
package com.minovex.business.color.draw.hint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.minovex.analyze.PbnAnalyze;
import com.minovex.library.base.Prefs;
import com.paintitfunny.colorbynumber.R;

public class HintPopupController {
    private final Handler handler;
    private final Context context;
    private final View anchorView;
    private PopupWindow hintPopup;
    private boolean hintShown;
    /**
     * Per-instance and not persisted, so a new controller starts counting from zero again.
     */
    private int showCount = 0;
    private Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            if (hintPopup != null) {
                hintPopup.dismiss();
                hintPopup = null;
            }
        }
    };


    public HintPopupController(Context context, View anchorView, Handler handler) {
        this.context = context;
        this.anchorView = anchorView;
        this.handler = handler;
        // The Prefs flag is read once here; writes made later by another instance are not seen.
        hintShown = isHintShown();
    }

    public void onHintTriggered() {
        if (!hintShown) {
            showCount++;
            // Only the exact fifth call shows the popup; calls six and later fall through and do
            // nothing.
            if (showCount == 5) {
                Prefs.putBoolean("sch_manager_is_hint_showed", true);
                showHint();
            }
        }
    }

    public void dismissHint() {
        // Stops further counting for this instance without writing the Prefs flag.
        hintShown = true;
        handler.removeCallbacks(dismissTask);
        if (hintPopup != null) {
            hintPopup.dismiss();
            hintPopup = null;
        }
    }

    private boolean isHintShown() {
        return Prefs.getBoolean("sch_manager_is_hint_showed", false);
    }

    private void showHint() {
        hintPopup = new PopupWindow(context);
        View view = LayoutInflater.from(context).inflate(R.layout.pop_longclick_hint, null);
        hintPopup.setContentView(view);

        hintPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int hintWidth = context.getResources().getDimensionPixelSize(R.dimen.s250);
        hintPopup.setWidth(hintWidth);
        hintPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        int offset = context.getResources().getDimensionPixelSize(R.dimen.s74);
        // Centered horizontally, placed the s74 dimension below the top of the anchor's window.
        hintPopup.showAtLocation(anchorView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, offset);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-dismiss so dismissTask does not run later against a
                // closed popup.
                handler.removeCallbacks(dismissTask);
                hintPopup.dismiss();
                hintPopup = null;
            }
        });
        handler.postDelayed(dismissTask, 12000);
        PbnAnalyze.LongClickHint.showGuide();
    }
}
