/*
 * Routes a banner link from the main screen to a destination. The link's "type" query parameter
 * picks a branch, and "themeid" and "packid" choose between a list screen and a detail screen in
 * that branch. A missing type falls back to the library tab, which is posted through the handler.
 * The Jigsaw branch starts its screen for result with request code 273, so handleActivityResult
 * returns to that tab when the screen replies with result code 3. Every other branch starts its
 * screen directly on the calling thread.
 */
package com.minovex.business.library;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.minovex.business.activities.FlexibleActivitiesActivity;
import com.minovex.business.daily.jgs.DailyJigsawActivity;
import com.minovex.business.daily.vmutitype.artist.ArtistListActivity;
import com.minovex.business.daily.vmutitype.artist.detail.ArtistDetailActivity;
import com.minovex.business.daily.vmutitype.gallery.PaintPackActivity;
import com.minovex.business.daily.vmutitype.pack.DailySecondaryActivity;
import com.minovex.business.main.MainActivity;
import com.minovex.data.banner.BannerLink;

public class BannerLinkHandler {

    public static void handleBannerLink(MainActivity activity, Handler handler, BannerLink bannerLink) {
        String type = null;
        // Type stays null when there are no query parameters, and that sends control to the
        // library-tab fallback below. So every later get on queryParams runs only when the map is
        // non-null.
        if (bannerLink.queryParams != null && !bannerLink.queryParams.isEmpty()) {
            type = bannerLink.queryParams.get("type");
        }
        if (TextUtils.isEmpty(type)) {
            handler.post(() -> showLibraryTab(activity));
            return;
        }
        String themeId = bannerLink.queryParams.get("themeid");
        // Only a null theme id stops here. An empty one passes, and the Jigsaw and theme branches
        // then skip it with their own emptiness checks.
        if (themeId == null) {
            return;
        }
        String packId = bannerLink.queryParams.get("packid");
        // Matching is exact and case-sensitive: "Jigsaw" needs the capital J, "jigsaw" falls
        // through, and any unlisted type opens nothing.
        switch (type) {
            case "Jigsaw":
                openJigsawActivity(activity, handler, themeId, packId);
                break;
            case "artist":
                openArtistActivity(activity, handler, themeId, packId);
                break;
            case "activity":
                openThemeActivity(activity, handler, themeId, packId);
                break;
            case "themepack":
                openThemePackActivity(activity, handler, themeId, packId);
                break;
            case "theme":
                openSecondaryActivity(activity, handler, themeId, packId);
                break;
        }
    }

    private static void showLibraryTab(MainActivity activity) {
        activity.selectTabWithScroll(1, true);
    }

    private static void openThemeActivity(MainActivity activity, Handler handler, String themeId, String packId) {
        // With no pack id, PaintPackActivity opens for the theme alone. With one, for example
        // packid=12, both ids go to FlexibleActivitiesActivity.
        if (TextUtils.isEmpty(packId)) {
            PaintPackActivity.start(activity, themeId, null, null, true, 0, true);
        } else {
            FlexibleActivitiesActivity.start(activity, themeId, packId, true);
        }
    }

    private static void openArtistActivity(MainActivity activity, Handler handler, String themeId, String packId) {
        if (TextUtils.isEmpty(packId)) {
            ArtistListActivity.start(activity, themeId, null, null, true);
        } else {
            ArtistDetailActivity.start(activity, themeId, packId, true);
        }
    }

    private static void openJigsawActivity(MainActivity activity, Handler handler, String themeId, String packId) {
        if (!TextUtils.isEmpty(themeId)) {
            Intent intent = new Intent(activity, DailyJigsawActivity.class);
            intent.putExtra("topic", themeId);
            intent.putExtra("pack", packId);
            intent.putExtra("posi", 0);
            intent.putExtra("name", "");
            intent.putExtra("fromLink", true);
            // 273 is the request code that handleActivityResult checks. A null pack id is put as a
            // null "pack" extra.
            activity.startActivityForResult(intent, 273);
        }
    }

    private static void openThemePackActivity(MainActivity activity, Handler handler, String themeId, String packId) {
        if (TextUtils.isEmpty(packId)) {
            PaintPackActivity.start(activity, themeId, "", null, false, 0, true);
        } else {
            DailySecondaryActivity.start(activity, themeId, packId, true);
        }
    }

    private static void openSecondaryActivity(MainActivity activity, Handler handler, String themeId, String packId) {
        // Both ids are required, so a link with type=theme and no packid does nothing.
        if (!TextUtils.isEmpty(themeId) && !TextUtils.isEmpty(packId)) {
            DailySecondaryActivity.start(activity, themeId, packId, true);
        }
    }

    public static void handleActivityResult(MainActivity activity, int requestCode, int resultCode) {
        // Only the jigsaw request with result 3 reacts, and the activity check skips tab selection
        // once the activity is finishing or destroyed.
        if (requestCode == 273 && resultCode == 3) {
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
            activity.selectTabWithScroll(1, true);
        }
    }
}
