/*
 * Not an activity: a static helper that opens the main screen on tab 1. Inside MainActivity it
 * switches the tab directly; from any other context it starts MainActivity with the tab in the
 * "extraTab" extra.
 */
package com.minovex.business.packs;

import android.content.Context;
import android.content.Intent;

import com.minovex.business.main.MainActivity;

/**
 * The way to the jigsaw packs, which live on the daily tab of the main screen.
 */
public final class JigsawActivity {

    private JigsawActivity() {
    }

    public static void launch(Context context) {
        if (context instanceof MainActivity) {
            ((MainActivity) context).selectTabWithScroll(1, true);
            return;
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extraTab", 1);
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP reuses an existing MainActivity
        // and removes what sits above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
