/*
 * Builds its three state children in code, stacks them in one FrameLayout, and keeps exactly one
 * visible through show(); the view starts in the loading state. The retry listener is the only
 * outside hook and is reached by tapping the error text.
 */
package com.minovex.performance.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paintitfunny.colorbynumber.R;

/**
 * Covers a list while it has nothing to show: a spinner while loading, a network error message
 * that retries when tapped, or an "empty" message. showContent hides the view so the list shows.
 */
public class LoadStatusView extends FrameLayout {

    public interface RetryListener {
        void onRetry();
    }

    private final ProgressBar loadingView;
    private final TextView errorView;
    private final TextView emptyView;
    private RetryListener retryListener;

    public LoadStatusView(Context context) {
        this(context, null);
    }

    public LoadStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The s16 dimension pads both message views on all sides; the spinner has no padding.
        int padding = getResources().getDimensionPixelSize(R.dimen.s16);

        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        errorView.setPadding(padding, padding, padding, padding);
        // The two strings are joined with a newline, so the retry line appears below the network
        // message.
        errorView.setText(context.getString(R.string.pbn_err_library_not_network) + "\n"
                + context.getString(R.string.base_load_retry));
        // The listener is read at tap time, so one set after construction still takes effect; with
        // none set, a tap does nothing.
        errorView.setOnClickListener(v -> {
            if (retryListener != null) {
                retryListener.onRetry();
            }
        });
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setPadding(padding, padding, padding, padding);
        emptyView.setText(R.string.base_load_empty);
        addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        // Starting in the loading state hides the error and empty views that were just added.
        showLoading();
    }

    /**
     * Called when the user taps the error message.
     */
    public void setRetryListener(RetryListener listener) {
        retryListener = listener;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void showError() {
        show(errorView);
    }

    public void showEmpty() {
        show(emptyView);
    }

    public void showContent() {
        // Only the container is hidden; the children keep their visibility, and the next show call
        // makes the container visible again.
        setVisibility(GONE);
    }

    private void show(View state) {
        // The container is made visible first because showContent may have hidden it; then only
        // the requested child is shown and the other two are set to gone.
        setVisibility(VISIBLE);
        loadingView.setVisibility(state == loadingView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
    }
}
