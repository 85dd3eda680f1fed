/*
 * Tests two switches of ShapeConstraintLayout on a fresh instance. setTouchable(false) makes
 * dispatchTouchEvent return false without reaching the card's own touch listener.
 * setScaleAvailable(false) puts a shrunken card back to scale 1.
 */
package com.minovex.business.daily.jgs.unfinished;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.minovex.common.widget.ShapeConstraintLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An unfinished-jigsaw card is made untouchable: its taps go to the piece views laid over it, never
 * to the card or its children.
 */
@RunWith(RobolectricTestRunner.class)
public class UnfinishedCardTouchTest {

    @Test
    public void untouchableCardLetsNoTouchThrough() {
        ShapeConstraintLayout card = new ShapeConstraintLayout(RuntimeEnvironment.application);
        View child = new View(RuntimeEnvironment.application);
        boolean[] clicked = {false};
        card.setOnTouchListener((v, e) -> clicked[0] = true);
        card.addView(child);
        long now = SystemClock.uptimeMillis();
        // One ACTION_DOWN at (1, 1) is reused for both dispatches and recycled at the end.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0);

        card.setTouchable(false);
        // With touch off, dispatch must report the event as unhandled and leave the listener
        // unrun; the same event then reaches the listener once touch is back on.
        assertFalse(card.dispatchTouchEvent(down));
        assertFalse(clicked[0]);

        card.setTouchable(true);
        card.dispatchTouchEvent(down);
        assertTrue(clicked[0]);
        down.recycle();
    }

    @Test
    public void turningScaleOffRestoresFullSize() {
        ShapeConstraintLayout card = new ShapeConstraintLayout(RuntimeEnvironment.application);
        card.setScaleAvailable(true);
        // Shrinks both axes to 0.95 while scaling is allowed; turning scaling off must restore
        // exactly 1 on each.
        card.setScaleX(0.95f);
        card.setScaleY(0.95f);
        card.setScaleAvailable(false);
        assertTrue(card.getScaleX() == 1f && card.getScaleY() == 1f);
    }
}
