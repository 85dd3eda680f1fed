/*
 * Opens the user's mail app with a support message already filled in. buildEmailIntent addresses a
 * mailto SENDTO intent to the support address with a fixed subject. buildBody starts the text with
 * blank lines for the user's own message, then adds a localized note and diagnostic lines: app
 * name, platform, SDK level, app version, install date, A/B test groups, country and language.
 */
package com.minovex.business.setting;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.LocaleUtils;
import com.minovex.library.base.TimeUtils;
import com.paintitfunny.colorbynumber.R;

import java.util.Locale;

public final class FeedbackIntents {

    private static final String EMAIL_SUPPORT = "support@feedback.example";

    private static Intent buildEmailIntent() {
        // A mailto URI with ACTION_SENDTO offers the intent only to apps that handle email.
        final Uri uri = Uri.fromParts("mailto", EMAIL_SUPPORT, null);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.putExtra(Intent.EXTRA_SUBJECT, "Paint.ly Funny Android");
        intent.putExtra(Intent.EXTRA_TEXT, buildBody());
        return intent;
    }

    private static String buildBody() {
        StringBuilder builder = new StringBuilder();
        // The leading blank lines leave room above the diagnostics for the user to type.
        builder.append("\n\n\n\n\n\n\n");
        builder.append(App.getInstance().getString(R.string.pbn_feedback_email_append));
        builder.append("\n");
        builder.append("AppName:Paint.ly Funny");
        builder.append("\n");
        builder.append("Platform:Android");
        builder.append("\n");
        // Locale.US keeps the numbers in ASCII digits whatever the device locale is.
        builder.append(String.format(Locale.US, "System Version:%d", Build.VERSION.SDK_INT));
        builder.append("\n");
        // Version name and build number are fixed literals, with the last recorded version from
        // UserDateManager after the slash, giving "2.11.4_r1015/" followed by that value.
        builder.append(String.format(Locale.US, "AppVersion:%s_r%d/%s", "2.11.4", 1015, UserDateManager.getLastVersion()));
        builder.append("\n");
        builder.append(String.format(Locale.US, "installDate:%s", TimeUtils.formatDate(UserDateManager.getFirstCreateTime())));
        builder.append("\n");
        // Records the user's A/B test group and image group so that replies can be matched to the
        // experiment the user is in.
        builder.append(String.format(Locale.US, "groupNumber/Image:%s/%s", ABTestManager.getInstance().getUserGroupId(), ABTestManager.getInstance().getImageGroupNum()));
        builder.append("\n");
        builder.append(String.format(Locale.US, "Geo/Language:%s/%s", Locale.getDefault().getCountry(), LocaleUtils.getLanguage()));
        builder.append("\n");

        return builder.toString();
    }

    public static void openFeedbackEmail(Context context) {
        Intent intent = buildEmailIntent();

        try {
            // startActivity throws ActivityNotFoundException when no app handles mailto; the catch
            // only prints the trace, so the user sees nothing.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }
}
