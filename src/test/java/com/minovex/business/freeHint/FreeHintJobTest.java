/*
 * Checks that once the A/B config delivers arm "b" for "getdailyhints", FreeHintManager's plan-A
 * entry starts PlanAActivity. FreeHintManager caches itself in a static field. The test therefore
 * clears that field by reflection around starting the main screen, loads the A/B config and waits
 * for it, and only then asks for the manager with this test's activity.
 */
package com.minovex.business.freeHint;

import static com.minovex.business.ScreenTestSupport.*;
import static org.junit.Assert.*;

import com.minovex.abtest.ABTestManager;
import com.minovex.business.freeHint.plan_a.PlanAActivity;
import com.minovex.business.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** With the A/B "getdailyhints" variant b from the server, the free-hints entry opens plan A. */
@RunWith(RobolectricTestRunner.class)
public class FreeHintJobTest {

    @Test
    public void variantBOpensPlanA() throws Exception {
        // the manager keeps the activity of its first caller; start as a fresh process would
        java.lang.reflect.Field instance = FreeHintManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Writing null to the static field drops the cached manager, so the next getInstance
        // builds a fresh one.
        instance.set(null, null);
        ActivityController<MainActivity> controller = startMainController();
        MainActivity main = controller.get();
        // Cleared again after startup, in case the main screen created the manager with its own
        // activity. getInstance(main) below then builds one bound to main.
        instance.set(null, null);
        // the splash loads the A/B config this way
        ABTestManager.getInstance().setDebugMode(false).init((type, status) -> { });
        // Polls because the config arrives asynchronously. getString returns the default "a" until
        // arm "b" is loaded.
        assertTrue("the A/B config arrived", awaitTrue(() ->
                "b".equals(ABTestManager.getInstance().getString("getdailyhints", "a"))));
        FreeHintManager.getInstance(main).openPlanAActivity();
        assertNotNull(nextStarted(RuntimeEnvironment.getApplication(), PlanAActivity.class));
        // closed, so its Library (left resumed on its tab) shows no jigsaw popup in later tests
        controller.pause().stop().destroy();
    }
}
