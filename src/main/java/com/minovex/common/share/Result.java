package com.minovex.common.share;

/**
 * A loaded value, or EMPTY (the same object as NONE) when there is none. empty() always returns
 * that one object, so callers may compare with ==. value and data are the same object.
 */
public class Result<T> {
    @SuppressWarnings("rawtypes")
    public static final Result EMPTY = new Result<>(null);
    @SuppressWarnings("rawtypes")
    public static final Result NONE = EMPTY;

    public final T value;
    public final T data;

    public Result(T value) {
        this.value = value;
        this.data = value;
    }

    @SuppressWarnings("unchecked")
    public static <T> Result<T> empty() {
        return (Result<T>) EMPTY;
    }
}
