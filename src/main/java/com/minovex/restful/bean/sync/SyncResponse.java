/*
 * Gson target for the sync answer; its data block is parsed into SignInRequest.
 */
package com.minovex.restful.bean.sync;

import com.minovex.restful.bean.ResponseStatus;

/**
 * Answer of the sync request: {"status":{...},"data":{"badge":[...],"packInfos":[...],...}}.
 */
public class SyncResponse {
    private ResponseStatus status;
    private SignInRequest data;

    /**
     * Looks at the status only; getData can still be null on success.
     */
    public boolean isSuccess() {
        return status != null && status.isSuccess();
    }

    public ResponseStatus getStatus() {
        return status;
    }

    public SignInRequest getData() {
        return data;
    }
}
