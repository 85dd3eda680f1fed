/*
 * Holds one process-wide AppLovin SDK instance, which the banner, interstitial and reward wrappers
 * all read through getSdk. getSdk returns null until initSdk has run with a non-null context. The
 * key and settings are read only when that instance is first created, so setSdkKey and
 * setVerboseLogging must come before initSdk. A later setSdkKey call does not rebuild the
 * instance.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdkSettings;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinSdkManager {

  public static AppLovinSdk sdk;
  private static String sdkKey;
  private static AppLovinSdkSettings sdkSettings;

  public static AppLovinSdk getSdk() {
    return sdk;
  }

  public static void setSdkKey(String key) {
    AppLovinSdkManager.sdkKey = key;
  }

  public static void initSdk(final Context context) {
    if (ensureSdkCreated(context)) {
      // initializeSdk runs on every initSdk call that has a non-null context, not only the first.
      // The listener passed to it overrides nothing.
      AppLovinSdk.initializeSdk(context, new AppLovinSdk.SdkInitializationListener() {});
    }
  }

  public static void setVerboseLogging(String param) {
    if (null == sdkSettings) {
      sdkSettings = new AppLovinSdkSettings();
    }
    // Boolean.parseBoolean is true only for "true", in any case; for example, "yes" or null turns
    // verbose logging off.
    sdkSettings.setVerboseLogging(Boolean.parseBoolean(param));
  }

  private static boolean ensureSdkCreated(Context context) {
    if (context == null) {
      return false;
    }
    if (null == sdk) {
      sdk = createSdk(context);
    }
    return null != sdk;
  }

  private static AppLovinSdk createSdk(Context context) {
    if (null == sdkSettings) {
      sdkSettings = new AppLovinSdkSettings();
    }

    AppLovinSdk sdk;
    // Without a key, the context-only getInstance is used.
    if (null != sdkKey) {
      sdk = AppLovinSdk.getInstance(sdkKey, sdkSettings, context);
    } else {
      sdk = AppLovinSdk.getInstance(context);
    }

    return sdk;
  }

  /**
   * Known codes map to short text. Any other code comes back as its decimal string; for example,
   * -1 gives "-1". Both -100 and -7 include the code in an "invalid zone" message.
   */
  public static String getErrorMessage(int code) {
    switch (code) {
      case 204: {
        return "no fill";
      }
      case -100:
      case -7: {
        return "invalid zone(" + code + ")";
      }
      case -103:
        return "net work error";
      case -102:
        return "fetch ad timeout";
      case -22: {
        return "sdk disable";
      }
      default: {
        return "" + code;
      }
    }
  }
}
