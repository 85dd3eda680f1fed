/*
 * Runs inside the machine's queue and only posts action to the main looper. action therefore runs
 * later on the main thread, after the worker has moved on, and a null action posts nothing.
 */
package com.minovex.color.fill.engine.data.task;

import android.os.Handler;
import android.os.Looper;

import com.minovex.color.fill.data.model.action.MachineAction;
import com.minovex.color.fill.machine.Machine;

/**
 * Queued on the fill engine: once the fills queued before it are done, action runs on the main
 * thread.
 */
public class FillCompleteCallback extends MachineAction {

    public Runnable action;

    @Override
    public void run(Machine machine) {
        if (action != null) {
            new Handler(Looper.getMainLooper()).post(action);
        }
    }
}
