/*
 * Supplies one shared executor for drawing work through the enum's single constant, and logs the
 * pool's counters every time a caller fetches it. The pool starts from one core thread, names its
 * threads through NamedThreadFactory, and on rejection drops the oldest queued task and logs the
 * rejection.
 */
package com.minovex.color.fill.threadpool;

import com.debug.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum ColorDrawThreadPool {
    INSTANCE;

    /**
     * The executor uses this same queue, so the two queue sizes logged below always match. The
     * queue is unbounded, so every offer succeeds and the pool in practice stays at its single
     * core thread; the 5-second keep-alive only applies to threads above core.
     */
    BlockingQueue<Runnable> sPoolWorkQueue =
            new LinkedBlockingQueue<>();
    private LoggingThreadPoolExecutor threadPoolExecutor = new LoggingThreadPoolExecutor(1,
            20, 5, TimeUnit.SECONDS, sPoolWorkQueue, new NamedThreadFactory("initTask"),
            new LoggingDiscardOldestPolicy());

    public ThreadPoolExecutor getThreadPoolExecutor() {
        Logger.e("color_draw_thread_pool", "ActiveCount " + threadPoolExecutor.getActiveCount(),
                "CorePoolSize " + threadPoolExecutor.getCorePoolSize(),
                "MaximumPoolSize " + threadPoolExecutor.getMaximumPoolSize(),
                "Queue Size " + threadPoolExecutor.getQueue().size(),
                "sPoolWorkQueue " + sPoolWorkQueue.size(),
                "CompletedTaskCount " + threadPoolExecutor.getCompletedTaskCount(),
                "TotalTaskCount " + threadPoolExecutor.getTaskCount());
        return threadPoolExecutor;
    }
}
