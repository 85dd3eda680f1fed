/*
 * Loads a picture's region list on whatever thread runs it and posts the list to a handler, where
 * the consumer receives it. Exceptions thrown by the consumer are caught and printed. cancel sets
 * a flag that run checks only after loading, under a lock on the class itself, so a loader
 * cancelled before that check still loads but does not post.
 */
package com.minovex.business.color.draw.dialog;

import android.os.Handler;

import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.color.fill.data.model.region.FillRegion;

import io.reactivex.functions.Consumer;

import java.util.List;

public class RegionListLoader implements Runnable {
    private final String imageId;
    private final Handler handler;
    private final Consumer<List<FillRegion>> consumer;
    private boolean cancelled = false;

    public RegionListLoader(String imageId, Handler handler,
                            Consumer<List<FillRegion>> consumer) {
        this.imageId = imageId;
        this.handler = handler;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        final List list = ColorRegionHelper.loadRegions(imageId);
        synchronized (RegionListLoader.class) {
            if (cancelled) {
                return;
            }
        }
        handler.post(() -> deliverResult(list));
    }

    private void deliverResult(List data) {
        try {
            consumer.accept(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancel() {
        synchronized (RegionListLoader.class) {
            cancelled = true;
        }
    }
}
