/*
 * Unchecked exception that carries only a message, so callers that throw it need no throws clause.
 */
package com.minovex.exception;

/**
 * Thrown where the code reaches a state that should not happen (an unsupported value passed in
 * by the app itself), so the fault shows up at once instead of later.
 */
public class DebugException extends RuntimeException {

    public DebugException(String message) {
        super(message);
    }
}
