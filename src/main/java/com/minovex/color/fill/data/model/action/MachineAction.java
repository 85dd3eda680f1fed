/*
 * Subclasses put their work in run, which gets the Machine as its only argument, so the work can
 * reach the engine without keeping its own reference.
 */
package com.minovex.color.fill.data.model.action;

import com.minovex.color.fill.machine.Machine;

/**
 * An action that carries its own work. It runs on the machine's worker thread after every action
 * queued before it, so it also serves as a barrier ("everything before me is done").
 */
public abstract class MachineAction extends Action {

    public abstract void run(Machine machine);
}
