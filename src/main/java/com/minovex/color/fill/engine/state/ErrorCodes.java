/*
 * A single static slot, marked volatile so a code written on one thread is seen by reads on other
 * threads.
 */
package com.minovex.color.fill.engine.state;

/**
 * The last error code the fill engine reported (0: none).
 */
public class ErrorCodes {

    public static volatile int lastCode = 0;
}
