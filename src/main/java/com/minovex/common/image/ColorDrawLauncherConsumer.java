/*
 * Captures the sixteen launch values of a color-draw launch and forwards them unchanged, with the
 * received artwork state, to ColorDrawLauncher.onArtworkState when accept runs. Because it
 * implements Consumer without a type argument, accept takes an Object and casts it.
 */
package com.minovex.common.image;

import android.app.Activity;
import android.view.View;

import androidx.core.util.Consumer;

import com.minovex.business.main.ArtworkStateLoader.ArtworkState;

/**
 * Holds every launch argument so ColorDrawLauncher.onArtworkState can run later, once an
 * ArtworkState arrives through accept. Fields are final and are passed on in constructor order.
 */
public final class ColorDrawLauncherConsumer implements Consumer {
        /**
         * The target of the forwarded call; it stays referenced as long as this consumer does, as
         * do the activity and view below.
         */
        private final ColorDrawLauncher colorDrawLauncher;
        private final int fromType;
        private final Activity activity;
        private final String id;
        private final String artifactUrl;
        private final int colorType;
        private final int sizeType;
        private final boolean isGradient;
        private final String musicData;
        private final String quotes;
        private final View view;
        private final LaunchCallback callback;
        private final boolean isUsePdf;
        private final Object imgObj;
        private final String bgTitle;
        private final String bgDescription;
        private final Runnable onPreparedListener;

        /**
         * Stores each argument in the field of the same name with no checks, so null values are
         * passed on as given.
         */
        public ColorDrawLauncherConsumer(ColorDrawLauncher colorDrawLauncher, int fromType, Activity activity, String id,
                                  String artifactUrl, int colorType, int sizeType, boolean isGradient, String musicData, String quotes,
                                  View view, LaunchCallback callback, boolean isUsePdf, Object imgObj,
                                  String bgTitle, String bgDescription, Runnable onPreparedListener) {
            this.colorDrawLauncher = colorDrawLauncher;
            this.fromType = fromType;
            this.activity = activity;
            this.id = id;
            this.artifactUrl = artifactUrl;
            this.colorType = colorType;
            this.sizeType = sizeType;
            this.isGradient = isGradient;
            this.musicData = musicData;
            this.quotes = quotes;
            this.view = view;
            this.callback = callback;
            this.isUsePdf = isUsePdf;
            this.imgObj = imgObj;
            this.bgTitle = bgTitle;
            this.bgDescription = bgDescription;
            this.onPreparedListener = onPreparedListener;
        }

        /**
         * The argument must be an ArtworkState; any other object makes the cast throw
         * ClassCastException before onArtworkState is called. Each call forwards the same stored
         * values, so accepting twice calls onArtworkState twice with identical arguments.
         */
        @Override
        public final void accept(Object state) {
            this.colorDrawLauncher.onArtworkState(this.fromType, this.activity, this.id,
                    this.artifactUrl, this.colorType, this.sizeType, this.isGradient, this.musicData, this.quotes, this.view,
                    this.callback, this.isUsePdf, this.imgObj, this.bgTitle, this.bgDescription,
                    this.onPreparedListener, (ArtworkState) state);
        }
    }
