/*
 * Builds a snapshot of one artwork's local state off the main thread and hands it to a callback on
 * the main thread. StateLoadTask reads the stored work record, the archive and color-record
 * checks, network availability and the resource cache to fill an ArtworkState. loadState runs that
 * task in an RxJava Observable on the io scheduler and delivers the result on the main thread. One
 * shared Disposable means a new load disposes the previous one, so only the latest request reaches
 * its consumer; cancelLoad disposes any pending load.
 */
package com.minovex.business.main;

import androidx.core.util.Consumer;

import com.minovex.App;
import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.business.tiktok.TiktokUnsupportedFactory;
import com.minovex.data.LocalDataModel;
import com.minovex.data.db.entities.MyWorkEntity;
import com.minovex.library.base.NetworkUtils;
import com.ober.ovideo.VideoSupportChecker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.concurrent.Callable;

public class ArtworkStateLoader {

    /**
     * Plain result holder; fields the task does not set keep Java defaults, so complete is false
     * and updateTime is 0 when no stored work exists.
     */
    public static class ArtworkState {
        public boolean exists;
        public boolean complete;
        public boolean hasArchive;
        public long updateTime;
        public boolean videoSupported;
        public boolean offline;
        public boolean tiktokSupported;
    }

    private static class StateLoadTask implements Callable<ArtworkState> {

        final String artworkId;

        StateLoadTask(String artworkId) {
            this.artworkId = artworkId;
        }

        @Override
        public ArtworkState call() throws Exception {
            ArtworkState state = new ArtworkState();
            // Only the first matching record is read; an empty list means the artwork has never
            // been saved locally.
            List<MyWorkEntity> list =
                    LocalDataModel.INSTANCE.getById(artworkId);

            if (list.isEmpty()) {
                state.exists = false;
                state.hasArchive = ColorRegionHelper.hasArchive(artworkId);
                // Offline is reported only for unsaved artwork, and only when there is no network
                // and the resource cache lacks this id; a saved work is always marked not offline.
                state.offline = (!NetworkUtils.isNetworkAvailable(App.getInstance())) &&
                        !com.minovex.data.resource.ResourceCache.getInstance().isCached(artworkId);
                state.tiktokSupported = false;
                state.videoSupported = false;
            } else {
                MyWorkEntity work = list.get(0);
                state.exists = true;
                // Completion is true only when the stored status equals 2; any other value leaves
                // the video and share flags false below.
                state.complete = work.getStatus() == 2;
                state.updateTime = work.getUpdateTime();
                state.hasArchive = ColorRegionHelper.hasArchive(artworkId);
                state.offline = false;
                if (state.complete) {
                    if (ColorRegionHelper.hasColorRecord(artworkId)) {
                        state.videoSupported = VideoSupportChecker.isSupported();
                        // With the two fixed literals shown this comparison is false, so
                        // tiktokSupported ends up false on this path.
                        if ("gp".equals("cn") && state.videoSupported) {
                            TiktokUnsupportedFactory.create().observeAvailable().doOnNext(aBoolean ->
                                    state.tiktokSupported = aBoolean).subscribe();
                        } else {
                            state.tiktokSupported = false;
                        }
                    } else {
                        state.videoSupported = false;
                        state.tiktokSupported = false;
                    }
                } else {
                    state.videoSupported = false;
                    state.tiktokSupported = false;
                }
            }

            return state;
        }

    }

    private Disposable loadDisposable;

    /**
     * Disposing first means a quick second request cancels the earlier lookup, so that lookup's
     * consumer is never called.
     */
    public void loadState(String artworkId, Consumer<ArtworkState> consumer) {
        if (loadDisposable != null) {
            loadDisposable.dispose();
        }
        Observable.fromCallable(new StateLoadTask(artworkId))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArtworkState>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // subscribe with an Observer returns nothing, so the disposable is
                        // captured here, before the task runs, which lets cancelLoad stop it.
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(ArtworkState value) {
                        deliver(value);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        // Cleared after the single emission so a later cancelLoad does nothing.
                        loadDisposable = null;
                    }

                    public void deliver(ArtworkState value) {
                        consumer.accept(value);
                    }
                });
    }

    public void cancelLoad() {
        if (loadDisposable != null) {
            loadDisposable.dispose();
            loadDisposable = null;
        }
    }
}
