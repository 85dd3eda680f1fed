/*
 * run posts onDone to a Handler on the main looper instead of calling it, so onDone never runs on
 * the worker thread. When onDone is null, the event passes without effect.
 */
package com.minovex.color.fill.engine.model.step;

import android.os.Handler;
import android.os.Looper;

import com.minovex.color.fill.data.model.action.MachineAction;
import com.minovex.color.fill.machine.Machine;

/**
 * Queued on the fill engine: once every action queued before it has run, onDone runs on the
 * main thread.
 */
public class FillEvent extends MachineAction {

    public Runnable onDone;

    @Override
    public void run(Machine machine) {
        if (onDone != null) {
            new Handler(Looper.getMainLooper()).post(onDone);
        }
    }
}
