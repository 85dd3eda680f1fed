// Stand-in for the MoPub SDK (com.mopub:mopub-sdk), which is not on the build path here. It loads
// no real ad: initializeSdk finishes at once (on the main looper) with nothing to set up, and every
// ad load answers "no fill" through the listener the caller registered.
package com.mopub.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {
    private static boolean initialized;
    private static PersonalInfoManager personalInfoManager;

    /**
     * The configuration is never read here, so its networks and settings have no effect; MoPub's
     * initializeSdk uses it to set up each named network.
     */
    public static void initializeSdk(Context context, SdkConfiguration configuration,
                                     final SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initialized = true;
                if (personalInfoManager == null) {
                    personalInfoManager = new PersonalInfoManager();
                }
                if (listener != null) {
                    listener.onInitializationFinished();
                }
            }
        });
    }

    public static boolean isSdkInitialized() {
        return initialized;
    }

    /**
     * null until the SDK has been initialized.
     */
    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }
}
