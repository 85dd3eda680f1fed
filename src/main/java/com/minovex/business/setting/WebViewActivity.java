/*
 * Shows the web page passed as the url extra in a WebView that is created at runtime and added to
 * the webRoot container. The page client shows and hides the progress bar and the status view's
 * error state, the chrome client feeds load progress into the bar, and a JavaScript object exposed
 * as android lets the page start native text sharing. The refresh button and the status view's
 * retry action reload the url from the intent, and the WebView follows the activity's resume,
 * pause and destroy callbacks.
 */
package com.minovex.business.setting;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;

import com.google.gson.reflect.TypeToken;
import com.minovex.common.base.BaseActivity;
import com.minovex.common.share.ShareHelper;
import com.minovex.databinding.WebPageBinding;
import com.minovex.library.base.GsonUtil;
import com.minovex.library.base.NetworkUtils;
import com.paintitfunny.colorbynumber.R;

import java.util.Map;

public class WebViewActivity extends BaseActivity {

    public static void start(Context activity,String url) {
        // Convenience overload that passes an empty title.
        start(activity,url,"");
    }
    /**
     * The url and title travel as intent extras, and onCreate reads them back under the same keys.
     */
    public static void start(Context activity,String url,String title) {
        Intent intent = new Intent();
        intent.setClass(activity, WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        activity.startActivity(intent);
    }

    private WebPageBinding binding;
    private WebView webView;
    private String url;
    private String title;
    /**
     * Holds the latest URL passed to the string form of shouldOverrideUrlLoading.
     */
    private String currentUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_webview);

        binding.ivBack.setOnClickListener(WebViewActivity.this::onBackClicked);

        if (getIntent() !=null) {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        }
        binding.title.setText(getResources().getString(R.string.pbn_app_name));
        binding.refresh.setOnClickListener(WebViewActivity.this::onRefreshClick);
        // This listener is replaced by onRetry when initWebView runs; both reload the url from the
        // intent.
        binding.status.setRetryListener(()->{
            reloadPage();
        });
       // Must run after url is read, because initWebView loads it straight away.
       initWebView();
    }

    private void reloadPage() {
        // Loads the url from the intent rather than the page currently shown, so a retry after
        // in-page navigation goes back to the starting page.
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers callbacks that run before initWebView has created the view or
        // after onDestroy has cleared it.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed and also removed from webRoot, where initWebView added it,
        // before the reference is dropped.
        if (webView != null) {
            webView.removeAllViews();

            webView.destroy();

            binding.webRoot.removeAllViews();
            webView = null;
        }
    }

    // ~ BUSINESS ============================================================================================================================
    // ~ interactive methods ================================================================================================
    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onRefreshClick(View view) {
        // Like reloadPage, this returns to the starting url rather than reloading the current
        // page.
        webView.loadUrl(url);
    }



    // ~ LOGIC ============================================================================================================================

    private void initWebView() {
      // Attached to webRoot before the clients and settings are applied, and the first load is
      // started only after all settings are in place.
      webView = new WebView(this);
      binding.webRoot.addView(webView);
      webView.setWebViewClient(new PageClient());
      webView.setWebChromeClient(new ChromeClient());

        WebSettings settings = webView.getSettings();
        settings.setAppCacheEnabled(true);
        // Needed for the page to call the bridge registered below under the name android.
        settings.setJavaScriptEnabled(true);
        // Appends a fixed marker to the default user agent string, so every request from this
        // WebView carries it.
        settings.setUserAgentString(settings.getUserAgentString()+"paintbynumber1013");
        // The page reaches JsBridge as window.android, and only methods marked with
        // @JavascriptInterface can be called.
        webView.addJavascriptInterface(new JsBridge(),"android");
        settings.setSupportZoom(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);

        // Pinch zoom is enabled while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setUseWideViewPort(true);// 可任意比例缩放，大视图模式
        settings.setDisplayZoomControls(false);
        webView.loadUrl(url);

      binding.status.setRetryListener(WebViewActivity.this::onRetry);


    }


    private void onRetry() {
        webView.loadUrl(url);
    }

    /**
     * Receives calls from page JavaScript on a WebView background thread, not the main thread.
     * nativeShare expects a JSON object such as {"url":"u","title":"t"}, which leads to
     * shareText(this, "u", "t"). A missing key passes null, and a parse failure is swallowed so
     * the page gets no reply.
     */
    public class JsBridge {
        @JavascriptInterface
        public void nativeShare(String arg) {
            try {
                //{'url':'','title':''}
                Map<String, String> map = GsonUtil.getGson().fromJson(arg, new TypeToken<Map<String, String>>() {
                }.getType());
                ShareHelper.shareText(WebViewActivity.this,map.get("url"),map.get("title"));
            } catch (Exception e) {
            }


        }
    }

    /**
     * Every page start shows the progress bar and clears any earlier error view; finishing or
     * failing hides the bar again.
     */
    public class PageClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            binding.progress.setVisibility(View.VISIBLE);
            // Clears an earlier error so that a retried load shows the page again.
            binding.status.showContent();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            currentUrl = url;
            // Returning the default result lets the WebView load the URL itself instead of handing
            // it elsewhere.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            binding.progress.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The error view is shown whether or not a network is available. This callback fires
            // for any failed resource request, not only the main page.
            if (!NetworkUtils.isNetworkAvailable(WebViewActivity.this)) {
                binding.status.showError();
            } else {
                binding.status.showError();
            }
        binding.progress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Logs the URL of every resource the page loads.
            com.debug.log.Logger.error("onLoadResource",url);
        }
    }


    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // newProgress is a percentage from 0 to 100.
            binding.progress.setProgress(newProgress);
        }

        @Override
        public void onRequestFocus(WebView view) {
            super.onRequestFocus(view);
        }
    }


}
