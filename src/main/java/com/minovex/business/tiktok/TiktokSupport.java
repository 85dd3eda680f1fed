package com.minovex.business.tiktok;

import android.content.Context;

import io.reactivex.Observable;

/**
 * Tiktok features for one distribution channel. Get instances from TiktokFactory.create, which
 * picks the implementation by channel.
 */
public interface TiktokSupport {

    /**
     * 观察设备可用性
     *
     * @return true: 可用  false：不可用
     */
    Observable<Boolean> observeAvailable();

    /**
     * 释放资源
     */
    void release();

    /**
     * 启动Tiktok相关功能
     *
     * @param context 上下文对象
     * @param links   具体的链接地址
     */
    void launch(Context context, String... links);

    /**
     * 特定功能是否可用
     *
     * @return true: 可用  false：不可用
     */
    boolean isSupported(Context context, int brainId);

}
