/*
 * Gson target for the status object shared by all answers.
 */
package com.minovex.restful.bean;

/**
 * The "status" object of every restful answer. Code 0 means success.
 */
public class ResponseStatus {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A code left out of the JSON also parses as 0 and so counts as success.
     */
    public boolean isSuccess() {
        return code == 0;
    }
}
