/*
 * Plain public fields named after the JSON keys; status or data stays null when the answer omits
 * it.
 */
package com.minovex.net.retrofit.entity;

/**
 * Envelope of every /paint/v1 answer: {"status":{"code":0,"message":"ok"},"data":{...}}. Code 0
 * is success; any other code is a server-side error whose meaning depends on the call.
 */
public class BaseResponse<T> {
    public Status status;
    public T data;

    public static class Status {
        public int code;
        public String message;
    }
}
