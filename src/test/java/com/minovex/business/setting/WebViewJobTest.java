/*
 * Tests WebViewActivity by starting it the way callers do. WebViewActivity.start() runs on a blank
 * activity, and the intent it records is checked and used to build the page. The WebView is found
 * as the last child of webRoot. The tests call the WebViewClient callbacks and the "android"
 * JavaScript interface directly, with no real page loaded.
 */
package com.minovex.business.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.minovex.App;
import com.paintitfunny.colorbynumber.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The in-app web page: the url given to start() is loaded in a WebView below the title bar, the
 * page's progress bar follows the load, and the page's "android.nativeShare" call opens the share
 * chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobTest {
    private static final String URL = "http://app-legal.example/terms.html";

    @Before
    public void setUp() {
        // the start counts as made, as SplashActivity marks it (another first screen ends the process)
        ((App) RuntimeEnvironment.getApplication()).markExitStarted();
    }

    private static WebViewActivity open() {
        // A plain host activity is enough for start(); Robolectric records the intent instead of
        // launching the page.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.start(caller, URL, "Terms");
        Intent started = shadowOf(caller).getNextStartedActivity();
        // Confirms start() targets WebViewActivity before the same intent is used to build it.
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
    }

    private static WebView webView(Activity activity) {
        ViewGroup root = activity.findViewById(R.id.webRoot);
        // Relies on the WebView being the last child added to webRoot; a view added after it would
        // break this cast.
        return (WebView) root.getChildAt(root.getChildCount() - 1);
    }

    @Test
    public void pageLoadsTheGivenUrl() {
        WebViewActivity activity = open();
        WebView web = webView(activity);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URL, shadow.getLastLoadedUrl());
        // the title bar sits above the page
        View title = activity.findViewById(R.id.title);
        // A positive height needs layout to have run; a bottom at or above webRoot's top means the
        // two don't overlap.
        assertTrue(title.getHeight() > 0 && title.getBottom() <= activity.findViewById(R.id.webRoot).getTop());

        View progress = activity.findViewById(R.id.progress);
        // The client callbacks are called by hand, so the progress bar's response is checked
        // without loading anything.
        shadow.getWebViewClient().onPageStarted(web, URL, null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadow.getWebViewClient().onPageFinished(web, URL);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void nativeShareOpensTheShareChooser() {
        WebViewActivity activity = open();
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("android");
        // Single-quoted keys are accepted here; url must end up as EXTRA_TEXT and title as
        // EXTRA_SUBJECT of the send intent wrapped in the chooser.
        bridge.nativeShare("{'url':'http://share.example/p1','title':'My picture'}");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        assertEquals("http://share.example/p1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("My picture", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void malformedShareCallIsIgnored() {
        WebViewActivity activity = open();
        WebViewActivity.JsBridge bridge = (WebViewActivity.JsBridge) shadowOf(webView(activity)).getJavascriptInterface("android");
        // Input that can't be parsed must start nothing, so no intent is recorded on the activity.
        bridge.nativeShare("not json");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
