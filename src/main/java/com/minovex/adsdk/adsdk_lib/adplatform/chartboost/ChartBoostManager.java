/*
 * Starts the Chartboost SDK without a real Activity. It builds an Activity subclass wrapped around
 * a given Context and Application and passes that to startWithAppId. attach must run before the
 * SDK call, so the object already has its Application and base context when the SDK uses it. The
 * window manager and application context are both taken from the wrapped context. After start,
 * personal-data consent is recorded as YES_BEHAVIORAL for the given context.
 */
package com.minovex.adsdk.adsdk_lib.adplatform.chartboost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import com.chartboost.sdk.Chartboost;

import java.lang.reflect.Field;

public class ChartBoostManager {

  public static void startSdk(final Application application, final Context context,
    String appId, String appSignature) {
    ChartBoostContextActivity chartBoostContext = new ChartBoostContextActivity();
    chartBoostContext.attach(application, context);
    Chartboost.startWithAppId(chartBoostContext, appId, appSignature);
    Chartboost.setPIDataUseConsent(context, Chartboost.CBPIDataUseConsent.YES_BEHAVIORAL);
  }

  // Activity stand-in that wraps a plain Context so the SDK can be started without a real Activity
  private static class ChartBoostContextActivity extends Activity {

    Context baseContext;

    /**
     * The Application is injected first, then the base context is attached and kept for the
     * overrides below.
     */
    public void attach(Application application, Context baseContext) {
      injectApplication(application);
      attachBaseContext(baseContext);
      this.baseContext = baseContext;
    }

    private void injectApplication(Application application) {
      try {
        Class<Activity> superClass = Activity.class;
        // Sets the framework's private mApplication field, which the SDK cannot otherwise get from
        // an unattached Activity. If the field is missing or inaccessible, the stack trace is
        // printed and attach carries on without it.
        Field mApplication = superClass.getDeclaredField("mApplication");
        mApplication.setAccessible(true);
        mApplication.set(this, application);
      } catch (NoSuchFieldException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      }
    }

    @Override
    public WindowManager getWindowManager() {
      // The window manager is taken from the wrapped context, because this Activity never goes
      // through the framework's own window setup.
      return (WindowManager) baseContext.getSystemService(WINDOW_SERVICE);
    }

    @Override
    public Context getApplicationContext() {
      // Returns the wrapped context itself, not that context's application context.
      return baseContext;
    }
  }
}
