/*
 * Callback that reports a single boolean change through onChanged.
 */
package com.minovex.common.base;

public interface BooleanCallback {
    void onChanged(boolean isLike);
}
