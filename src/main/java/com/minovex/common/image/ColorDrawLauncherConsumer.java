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
        private final ColorDrawLauncher colorDrawLauncher;
        private final int entrance;
        private final Activity context;
        private final String packID;
        private final String imageID;
        private final int width;
        private final int height;
        private final boolean hint;
        private final String thumbnail;
        private final String source;
        private final View clickView;
        private final LaunchCallback callback;
        private final boolean startColorCall;
        private final Object scrollParam;
        private final String myWorkArtifact;
        private final String workType;
        private final Runnable onStartCallback;

        public ColorDrawLauncherConsumer(ColorDrawLauncher colorDrawLauncher, int entrance, Activity context, String packID,
                                  String imageID, int width, int height, boolean hint, String thumbnail, String source,
                                  View clickView, LaunchCallback callback, boolean startColorCall, Object scrollParam,
                                  String myWorkArtifact, String workType, Runnable onStartCallback) {
            this.colorDrawLauncher = colorDrawLauncher;
            this.entrance = entrance;
            this.context = context;
            this.packID = packID;
            this.imageID = imageID;
            this.width = width;
            this.height = height;
            this.hint = hint;
            this.thumbnail = thumbnail;
            this.source = source;
            this.clickView = clickView;
            this.callback = callback;
            this.startColorCall = startColorCall;
            this.scrollParam = scrollParam;
            this.myWorkArtifact = myWorkArtifact;
            this.workType = workType;
            this.onStartCallback = onStartCallback;
        }

        @Override
        public final void accept(Object obj) {
            this.colorDrawLauncher.onArtworkState(this.entrance, this.context, this.packID,
                    this.imageID, this.width, this.height, this.hint, this.thumbnail, this.source, this.clickView,
                    this.callback, this.startColorCall, this.scrollParam, this.myWorkArtifact, this.workType,
                    this.onStartCallback, (ArtworkState) obj);
        }
    }
