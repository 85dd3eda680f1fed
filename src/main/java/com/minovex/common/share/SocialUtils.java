package com.minovex.common.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.paintitfunny.colorbynumber.R;

/**
 * Opens the app's Facebook page, in the Facebook app when it is installed, else in the browser.
 */
public class SocialUtils {
    static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static void openFacebook(Activity activity) {
        if (activity == null) {
            return;
        }
        String pageUrl = activity.getString(R.string.common_facebook_page_url);
        if (GooglePlayUtils.isInstalled(activity, FACEBOOK_PACKAGE)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + pageUrl));
            intent.setPackage(FACEBOOK_PACKAGE);
            try {
                activity.startActivity(intent);
                // Returning here skips the browser fallback, while an ActivityNotFoundException
                // falls through to it.
                return;
            } catch (ActivityNotFoundException ignored) {
            }
        }
        GooglePlayUtils.openUrl(activity, pageUrl);
    }
}
