/*
 * A login failure carries a numeric code and an optional message, both public fields filled in
 * after construction. The code constants are grouped by hundreds according to their source, as
 * their names show: 1xx Google, 2xx Facebook, 3xx Firebase, 4xx R_PBN_SIGN, 5xx R_PBN_SYNC, 6xx
 * WeChat, 7xx QQ. LoginActivity.onLoginError depends on this layout, because it sends only codes
 * below 500 to its login trackers.
 */
package com.minovex.business.self.login;

import androidx.annotation.Nullable;

public final class TLoginException extends Exception {

    /**
     * Stays 0 when never assigned. That is below every defined constant, so it is treated like a
     * sub-500 code.
     */
    public int code;
    @Nullable
    public String msg;

    public static final int R_GOOGLE_SDK_ERR_0 = 100;
    public static final int R_GOOGLE_SDK_ERR_1 = 101;
    public static final int R_GOOGLE_SDK_ERR_2 = 102;
    public static final int R_GOOGLE_CANCELED = 103;
    public static final int R_GOOGLE_API_EXCEPTION_IN_PROGRESS = 104;
    public static final int R_GOOGLE_API_EXCEPTION_FAIL = 105;
    public static final int R_GOOGLE_API_EXCEPTION_OTHER = 106;

    public static final int R_FB_SDK_ERR_0 = 200;
    public static final int R_FB_CANCEL = 201;
    public static final int R_FB_API_EXCEPTION = 202;

    public static final int R_FIREBASE_GET_TOKEN_EXCEPTION = 300;
    public static final int R_FIREBASE_SIGN_TASK_EXCEPTION = 301;
    public static final int R_FIREBASE_SDK_ERR = 302;
    public static final int R_FIREBASE_SDK_ERR_1 = 303;
    public static final int R_FIREBASE_GET_TOKEN_EXCEPTION_2 = 304;

    public static final int R_PBN_SIGN_REQ_EXCEPITON = 400;
    public static final int R_PBN_SIGN_RESP_DECODE_ERR_0 = 401;
    public static final int R_PBN_SIGN_RESP_DECODE_ERR_1 = 402;

    public TLoginException() {
        super();
    }

    /**
     * Keeps the throwable as the cause. code and msg still have to be set separately.
     */
    public TLoginException(Throwable t) {
        super(t);
    }

    /**
     * The 500 boundary starts the group that onLoginError keeps out of the login failure trackers.
     */
    public static final int R_PBN_SYNC_REQ_EXCEPTION = 500;
    public static final int R_PBN_SYNC_RESP_FAIL = 501;
    public static final int R_PBN_SYNC_RESP_ERR = 502;
    public static final int R_PBN_SYNC_RESP_DECODE_ERR_0 = 503;
    public static final int R_PBN_SYNC_RESP_DECODE_ERR_1 = 504;
    public static final int R_PBN_SYNC_RESP_DECODE_ERR_2 = 505;
    public static final int R_PBN_SYNC_RESP_DECODE_ERR_3 = 506;
    public static final int R_PBN_SYNC_RESP_DATA_ERR = 507;
    
    /**
     * Numbering here is not in ascending order in the source; the 7xx group comes before the 6xx
     * group.
     */
    public static final int R_QQ_LOGIN_INIT_ERR = 700;
    public static final int R_QQ_LOGIN_RESP_SDK_ERR_1 = 701;
    public static final int R_QQ_LOGIN_RESP_SDK_ERR_2 = 702;
    public static final int R_QQ_LOGIN_RESP_FAIL = 703;
    public static final int R_QQ_LOGIN_ERR = 704;
    public static final int R_QQ_LOGIN_CANCELED = 705;

    public static final int R_WECHAT_LOGIN_ERR = 600;
    public static final int R_WECHAT_LOGIN_CANCEL = 601;
}
