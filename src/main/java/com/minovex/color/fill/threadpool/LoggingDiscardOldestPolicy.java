/*
 * Rejection handler that keeps the standard discard-oldest behaviour and then logs each rejection
 * under the pool's tag.
 */
package com.minovex.color.fill.threadpool;

import com.debug.log.Logger;

import java.util.concurrent.ThreadPoolExecutor;

public class LoggingDiscardOldestPolicy extends ThreadPoolExecutor.DiscardOldestPolicy {

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor e) {
        super.rejectedExecution(r, e);
        Logger.e("color_draw_thread_pool", "rejectedExecution");
    }
}
