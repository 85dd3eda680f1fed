/*
 * Applies window and system bar settings: hiding the status and navigation bars, and switching
 * whether a window can take focus.
 */
package com.minovex.common.share;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 沉浸式
 */
public class SystemUiUtils {

    /**
     * Turn ON Immersive mode
     */
    public static void setImmersiveMode(final View view) {
        // Does nothing for a null view or on API 11 and below. API 12 to 18 get flag value 8
        // alone. API 19 and up get sticky immersive mode, where a swipe shows the bars briefly
        // before they hide again.
        if(view == null) return;
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            int uiOptions = 8;
            view.setSystemUiVisibility(uiOptions);
        } else if (Build.VERSION.SDK_INT >= 19) {
            // 沉浸式启动前把虚拟按键隐藏
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_FULLSCREEN;
            view.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Makes the given window focusable or not focusable
     */
    public static void setWindowFocusable(boolean focusable, final Window window) {
        if(window == null) return;
        if (focusable) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } else {
            // Passing the same value as flags and mask sets only FLAG_NOT_FOCUSABLE and leaves the
            // other window flags as they were.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

}
