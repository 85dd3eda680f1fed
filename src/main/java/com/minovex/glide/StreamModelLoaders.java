/*
 * Routes Glide's url loads through the app's shared OkHttp client. The Factory builds a UrlLoader,
 * whose load data is keyed by the GlideUrl and fetched by a UrlFetcher. The fetcher copies the
 * url's headers into the request, enqueues it, and hands Glide the body's stream from OkHttp's
 * callback thread. The body and stream are kept in fields so that cleanup can close them once
 * Glide has read the stream, and cancel stops the call while it is still running.
 */
package com.minovex.glide;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Loads Glide's url loads (GlideUrl to InputStream) through the app's OkHttp client.
 */
public class StreamModelLoaders {

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            return new UrlLoader();
        }

        @Override
        public void teardown() {
        }
    }

    static class UrlLoader implements ModelLoader<GlideUrl, InputStream> {

        @Nullable
        @Override
        public LoadData<InputStream> buildLoadData(@NonNull GlideUrl url, int width, int height, @NonNull Options options) {
            // The GlideUrl itself serves as the cache key.
            return new LoadData<>(url, new UrlFetcher(url));
        }

        @Override
        public boolean handles(@NonNull GlideUrl url) {
            // Every GlideUrl is accepted, whatever its scheme or headers.
            return true;
        }
    }

    static class UrlFetcher implements DataFetcher<InputStream> {

        private final GlideUrl url;
        private volatile Call call;
        private ResponseBody body;
        private InputStream stream;

        UrlFetcher(GlideUrl url) {
            this.url = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            // toStringUrl supplies the escaped url text. Text that OkHttp cannot parse makes
            // Request.Builder.url throw here, on the calling thread, before any request is made.
            Request.Builder builder = new Request.Builder().url(url.toStringUrl());
            // addHeader keeps repeated names, so each header of the GlideUrl is sent as given.
            for (Map.Entry<String, String> header : url.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // Kept in the field before enqueue, so cancel can reach the call from the moment it
            // exists.
            call = OkHttpProvider.getClient().newCall(builder.build());
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    callback.onLoadFailed(e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    // Stored before the success check, so cleanup closes the body on the failure
                    // path as well.
                    body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // HttpException carries the status code, for example 404, along with the
                        // status message.
                        callback.onLoadFailed(new HttpException(response.message(), response.code()));
                        return;
                    }
                    stream = body.byteStream();
                    // The stream stays open after this returns. Glide reads it and then calls
                    // cleanup, which closes it.
                    callback.onDataReady(stream);
                }
            });
        }

        @Override
        public void cleanup() {
            // The stream is closed before its body, and a stream that fails to close still lets
            // the body be closed.
            try {
                if (stream != null) {
                    stream.close();
                }
            } catch (IOException ignored) {
                // nothing left to do with a stream that will not close
            }
            if (body != null) {
                body.close();
            }
        }

        @Override
        public void cancel() {
            // Copied to a local first, so the null check and the cancel act on the same call.
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            return DataSource.REMOTE;
        }
    }
}
