/*
 * Lists the external platforms that a login can come from, as lowercase constants.
 */
package com.minovex.business.self.login.bean;

public enum ThirdPlatform {
    facebook,
    google,
    wechat,
    qq
}
