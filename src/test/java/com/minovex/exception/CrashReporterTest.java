/*
 * Checks that the crash reporter forwards to the handler it found when it started. setUp installs
 * a handler that records every throwable, and the test starts the reporter so that it wraps that
 * handler. The test then calls the installed handler directly and expects the same exception to
 * reach the recorder. Finally stop must put the recorder back as the default. tearDown undoes all
 * of this so that later tests see the runner's own default handler.
 */
package com.minovex.exception;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * While started, an uncaught exception is recorded and still passed to the handler that was there
 * before; stop puts that handler back.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * The default handler that was in place before setUp, which tearDown restores.
     */
    private Thread.UncaughtExceptionHandler saved;
    private final List<Throwable> passedOn = new ArrayList<>();
    /**
     * Acts as the earlier default handler that the reporter has to forward to. It appends every
     * throwable it receives to passedOn, so the test can count and compare them.
     */
    private final Thread.UncaughtExceptionHandler previous = (t, e) -> passedOn.add(e);

    @Before
    public void setUp() {
        // App's start-up has already started the reporter.
        CrashReporter.stop();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @After
    public void tearDown() {
        // Runs even when the test failed partway through, so a started reporter never stays
        // installed for the tests that follow.
        CrashReporter.stop();
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    @Test
    public void crashIsPassedOnAndStopRestoresTheHandler() {
        CrashReporter.start();
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // Shows that start replaced the default with a handler of its own and did not leave the
        // earlier one in place.
        assertNotSame(previous, installed);

        RuntimeException crash = new RuntimeException("boom");
        // Calling the handler directly keeps the test synchronous. An exception thrown on a real
        // thread would be delivered asynchronously.
        installed.uncaughtException(Thread.currentThread(), crash);
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));

        CrashReporter.stop();
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
    }
}
