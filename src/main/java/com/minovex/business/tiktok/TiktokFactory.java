/*
 * Chooses from one flag which TiktokSupport implementation a caller gets: true goes to
 * TiktokUnsupportedFactory.create, and false yields a private no-op implementation whose
 * availability stream emits false once and whose other methods do nothing or report false.
 */
package com.minovex.business.tiktok;

import android.content.Context;

import io.reactivex.Observable;

public final class TiktokFactory {

    /**
     * 基于不同渠道包，生成相应的处理对象
     *
     * @param isGoogle 是否为GooglePlay
     * @return 处理对象
     */
    public static TiktokSupport create(boolean isGoogle) {
        return isGoogle ? TiktokUnsupportedFactory.create() : new NoopTiktokService();
    }

    /**
     * 不提供任何功能的实现
     */
    private static class NoopTiktokService implements TiktokSupport {

        @Override
        public Observable<Boolean> observeAvailable() {
            // fromCallable waits until subscription, then emits its single result, false, and
            // completes.
            return Observable.fromCallable(NoopTiktokService::checkAvailable);
        }

        private static Boolean checkAvailable() throws Exception {
            return false;
        }

        @Override
        public void release() {
        }

        @Override
        public void launch(Context context, String... links) {

        }

        @Override
        public boolean isSupported(Context context, int brainId) {
            return false;
        }
    }
}
