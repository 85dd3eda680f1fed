/*
 * Thread pool that works like the standard executor but logs each executed command and each
 * shutdown under the shared tag. Both constructors only forward to the matching superclass
 * constructor, and the shorter one uses the default rejection handler.
 */
package com.minovex.color.fill.threadpool;

import com.debug.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class LoggingThreadPoolExecutor extends ThreadPoolExecutor {


    public LoggingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
    }

    public LoggingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
    }

    @Override
    public void execute(Runnable command) {
        // The log runs only after the call returns, so a command rejected with an exception is not
        // logged. Tasks given to submit arrive here wrapped in a FutureTask, so the log shows the
        // wrapper.
        super.execute(command);
        Logger.e("color_draw_thread_pool", "execute: " + command);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        Logger.e("color_draw_thread_pool", "shutdown: " );
    }
}
