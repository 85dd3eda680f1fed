package com.minovex.color.fill.data.model.action;

/**
 * A unit of work queued on the Machine. Actions run one at a time, in the order they were queued,
 * on the machine's worker thread.
 */
public abstract class Action {
}
