/*
 * Tracks list loads for analytics. A Session covers one category-list load and a Record covers one
 * picture-page request. Each stamps its start time and takes the shared retry mark when started.
 * Each then collects what happened and sends one event when the caller reports the result. The
 * static retry flags connect the retry button to the next request, and retryAnalyzing makes the
 * retry click itself go out once. Both classes guard their fields with their own monitor and call
 * PbnAnalyze after releasing it.
 */
package com.minovex.analyze;

import android.os.Bundle;
import android.os.SystemClock;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Response;

/**
 * Analysis of the list requests: the category list ({@link Session}) and a page of pictures
 * ({@link Record}), with how long they took, how they ended and whether the user asked for them
 * again with the retry button.
 * <p>
 * The retry analysis starts at the user's first retry tap; from then on the callers mark the
 * requests that follow as retries through {@link #retryRequest} (category list) and
 * {@link #retryTracking} (pictures). A request takes the mark when it starts and clears it.
 */
public final class ListRequestAnalyze {

    static final String EVENT_CATEGORY = "list_request_category";
    static final String EVENT_CATEGORY_ERROR = "list_request_category_error";
    static final String EVENT_PICS = "list_request_pics";

    /** The next category list request is a retry. */
    public static volatile boolean retryRequest;
    /** The next picture page request is a retry. */
    public static volatile boolean retryTracking;

    /**
     * Only this class can write it, and it is only ever set to true. The first retry tap of either
     * list therefore sends the only "list_retry_click".
     */
    private static volatile boolean retryAnalyzing;

    private ListRequestAnalyze() {
    }

    /** The user tapped retry: from now on the requests are analysed as retries. */
    public static void startRetryAnalyze() {
        // This check-then-set is not done under a lock, so two exactly simultaneous taps could
        // each pass the check before either sets the flag.
        if (!retryAnalyzing) {
            retryAnalyzing = true;
            PbnAnalyze.event("list_retry_click", "list", "category");
        }
    }

    /**
     * Shares retryAnalyzing with startRetryAnalyze, so once either list has been retried, a tap on
     * the other list sends nothing.
     */
    public static void trackRetryClick() {
        if (!retryAnalyzing) {
            retryAnalyzing = true;
            PbnAnalyze.event("list_retry_click", "list", "pics");
        }
    }

    /**
     * Returns whether retry analysis has begun, not the per-request marks, so once true it stays
     * true.
     */
    public static boolean isRetryRequest() {
        return retryAnalyzing;
    }

    public static boolean shouldTrackRetry() {
        return retryAnalyzing;
    }

    /**
     * One load of the category list, from the cache and then the server. Its result goes out as
     * "list_request_category"; an error of the cache load goes out at once and counts as the
     * session's report.
     */
    public static final class Session {
        /**
         * Random per session, so the immediate error event and the later result event of the same
         * load can be matched.
         */
        private final String requestId = UUID.randomUUID().toString();
        private long startTime = -1;
        private boolean retry;
        /**
         * Boxed so that null means markEmpty was never called; setResult maps null, true and false
         * to "none", "empty" and "hit".
         */
        private Boolean cacheEmpty;
        private String error;
        private boolean resultSent;
        private boolean reported;

        public synchronized void start() {
            startTime = SystemClock.elapsedRealtime();
            // Takes the mark and clears it, so only the first session started after a retry tap is
            // flagged; later loads count as ordinary unless the mark is set again.
            retry = retryRequest;
            retryRequest = false;
        }

        public String getRequestId() {
            return requestId;
        }

        public synchronized void markEmpty(boolean empty) {
            cacheEmpty = empty;
        }

        public void setError(Throwable e) {
            String message;
            synchronized (this) {
                // A null throwable gives "unknown"; otherwise the text is the simple class name
                // and message, for example "IOException: timeout".
                message = e == null ? "unknown" : e.getClass().getSimpleName() + ": " + e.getMessage();
                error = message;
                // Later errors still replace the text that setResult will include, but only the
                // first error is sent on its own.
                if (reported) {
                    return;
                }
                reported = true;
            }
            // Sent after the lock is released, with the retry flag taken at start.
            PbnAnalyze.event(EVENT_CATEGORY_ERROR, "request_id", requestId, "error", message,
                    "retry", retry);
        }

        /** Whether a failure of this session has been reported already. */
        public synchronized boolean isReported() {
            return reported;
        }

        /** The server's result; only the first one of a session is sent. */
        public void setResult(boolean success) {
            Bundle b;
            synchronized (this) {
                // Only the first result of a session is sent, even if the caller reports both a
                // cache result and a server result.
                if (resultSent) {
                    return;
                }
                resultSent = true;
                // -1 when start was never called; otherwise, for example, a start at 2000 and a
                // result at 2450 give 450.
                long duration = startTime < 0 ? -1 : SystemClock.elapsedRealtime() - startTime;
                b = PbnAnalyze.params(
                        "request_id", requestId,
                        "result", success ? "success" : "fail",
                        "duration_ms", duration,
                        "cache", cacheEmpty == null ? "none" : (cacheEmpty ? "empty" : "hit"),
                        "error", error,
                        "retry", retry);
            }
            PbnAnalyze.send(EVENT_CATEGORY, b);
        }
    }

    /**
     * One request of a page of pictures. finish sends "list_request_pics"; a request cancelled
     * on purpose is skipped (neither sent nor reported).
     */
    public static final class Record {
        private long startTime = -1;
        private boolean fromCache;
        private boolean retry;
        /**
         * Stays -1 when no response arrived or the response was null.
         */
        private int httpCode = -1;
        private String error;
        private boolean skipped;
        private boolean finished;

        public synchronized void start(boolean fromCache) {
            this.fromCache = fromCache;
            startTime = SystemClock.elapsedRealtime();
            // Takes and clears the picture-page mark, just as Session does with retryRequest.
            retry = retryTracking;
            retryTracking = false;
        }

        public synchronized void onResponse(Response response) {
            httpCode = response == null ? -1 : response.code();
        }

        public synchronized void onFailure(IOException e) {
            error = e == null ? "unknown" : e.getClass().getSimpleName() + ": " + e.getMessage();
            // Only an exception whose message is exactly "Canceled" counts as a deliberate cancel.
            // Its error text is still stored, but finish will then send nothing.
            if (e != null && "Canceled".equals(e.getMessage())) {
                skipped = true;
            }
        }

        public synchronized boolean isSkipped() {
            return skipped;
        }

        /** The request as params: duration, HTTP code, error, cache and retry flags. */
        public synchronized Bundle toReport() {
            // Measured at the time of the call, so calling toReport on its own gives the duration
            // so far; -1 when start never ran.
            long duration = startTime < 0 ? -1 : SystemClock.elapsedRealtime() - startTime;
            return PbnAnalyze.params(
                    "duration_ms", duration,
                    "http_code", httpCode,
                    "error", error,
                    "cache", fromCache,
                    "retry", retry);
        }

        public void finish(boolean success) {
            Bundle b;
            synchronized (this) {
                // finished makes finish run once; a skipped request is never reported, even when
                // the caller passes success.
                if (finished || skipped) {
                    return;
                }
                finished = true;
                b = toReport();
                // "result" is added here because toReport leaves it out; the nested synchronized
                // call is fine since Java monitors are reentrant.
                b.putString("result", success ? "success" : "fail");
            }
            PbnAnalyze.send(EVENT_PICS, b);
        }
    }
}
