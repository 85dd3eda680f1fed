/*
 * Tests a gate that counts the paints of a picture and owes a celebration while counts are
 * uncollected. A paint counts on beginPaint unless one is already open, and endPaint closes it.
 * collect returns the count and zeroes it, execute plays the celebration and clears what is owed,
 * and settle clears it only when given the count that is still outstanding. tearDown resets the
 * shared instance that the factory methods return.
 */
package com.minovex.business.color.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The colouring feedback counts the paints of a picture and owes one celebration for them. */
@RunWith(RobolectricTestRunner.class)
public class ColorFeatureGateTest {

    @After
    public void tearDown() {
        ColorFeatureGate.reset();
    }

    @Test
    public void everyFactoryGivesTheSameGate() {
        Context context = RuntimeEnvironment.application;
        ColorFeatureGate gate = ColorFeatureGate.getInstance(context);
        assertSame(gate, ColorFeatureGate.create(context));
        assertSame(gate, ColorFeatureGate.obtain(context));
        assertSame(gate, ColorFeatureGate.get(context));
    }

    @Test
    public void paintsAreCountedOncePerFillAndCollected() {
        // Built directly instead of through a factory, so these tests do not touch the shared
        // instance.
        ColorFeatureGate gate = new ColorFeatureGate(RuntimeEnvironment.application);
        assertFalse(gate.isPending());
        gate.beginPaint();
        gate.beginPaint(); // same fill still running: not counted again
        gate.endPaint();
        gate.beginPaint();
        gate.endPaint();
        assertTrue(gate.isPending());
        // The count is two because the nested begin did not count; the second collect returns 0
        // because the first one cleared it.
        assertEquals(2, gate.collect());
        assertEquals(0, gate.collect());
    }

    @Test
    public void theCelebrationIsPlayedOnce() {
        ColorFeatureGate gate = new ColorFeatureGate(RuntimeEnvironment.application);
        gate.beginPaint();
        gate.endPaint();
        gate.execute();
        assertFalse(gate.isPending());
    }

    @Test
    public void settleClearsWhatWasOwedOnlyWithoutNewPaints() {
        ColorFeatureGate gate = new ColorFeatureGate(RuntimeEnvironment.application);
        gate.beginPaint();
        gate.endPaint();
        int collected = gate.collect();
        gate.beginPaint();
        gate.endPaint();
        // Settling the old count while a newer paint is outstanding leaves the gate pending;
        // settling the freshly collected count clears it.
        gate.settle(collected);
        assertTrue(gate.isPending());
        gate.settle(gate.collect());
        assertFalse(gate.isPending());
    }
}
