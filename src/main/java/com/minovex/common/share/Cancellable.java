/*
 * A single-method contract with no return value; what cancelling does is left to each implementer.
 */
package com.minovex.common.share;

/**
 * Something running that its owner can stop, such as an animation or a load.
 */
public interface Cancellable {
    void cancel();
}
