/*
 * A tab strip that gives each default tab the app's bold typeface and vertical margins. In
 * right-to-left layouts it scrolls once to the far end, on the first layout that has tabs.
 */
package com.minovex.business.library;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.debug.log.Logger;
import com.minovex.App;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.paintitfunny.colorbynumber.R;

public class LibraryTabLayout extends SmartTabLayout {

    /**
     * Every constructor sets this from the app's RTL setting, and it is cleared before the first
     * scroll so the scroll happens only once.
     */
    private boolean needsScroll = false;
    private Context context;

    public LibraryTabLayout(Context context) {
        super(context);
        initScrollFlag();
        this.context = context;
    }

    public LibraryTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrollFlag();
        this.context = context;
    }

    public LibraryTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScrollFlag();
        this.context = context;
    }

    private void initScrollFlag() {
        needsScroll = App.getInstance().isRtlLayout();
    }

    @Override
    protected TextView createDefaultTabView(CharSequence title) {
        TextView textView = super.createDefaultTabView(title);
        // With no custom typeface, setTypeface(null, BOLD) falls back to the default family in
        // bold.
        Typeface boldTypeface = App.getInstance().getRubikTypeface();
        if (boldTypeface != null) {
            textView.setTypeface(boldTypeface);
        } else {
            textView.setTypeface(boldTypeface, Typeface.BOLD);
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textView.getLayoutParams();
        params.topMargin = context.getResources().getDimensionPixelSize(R.dimen.s15);
        params.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.s15);
        return textView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (needsScroll && tabStrip != null && ((ViewGroup) tabStrip).getChildCount() > 0) {
            try {
                // Cleared before the scroll, so even a thrown exception does not make it repeat on
                // the next layout.
                needsScroll = false;
                // Width is the first tab's width times the tab count: three 120 px tabs give
                // scrollTo(360, 0). This matches the strip only when the tabs are equally wide.
                int width = ((ViewGroup) tabStrip).getChildAt(0).getWidth() * ((ViewGroup) tabStrip).getChildCount();
                scrollTo(width, 0);
                Logger.log("LibraryTabLayout", "l:" + l + " t:" + t + " r:" + r + " b:" + b + " width:" + width);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
