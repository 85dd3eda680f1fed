package com.minovex.business.color.video;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.minovex.common.widget.Widget;

/**
 * 视频导出器
 */
public interface VideoExporter extends Widget {
    /**
     * 开始导出
     *
     * @param imgId     图id
     * @param type      类型 1: 普通 2: 使用bitmap
     * @param format    格式  WALLPAPER = 2
     * @param bitmap    背景bitmap, type为1时允许为null
     * @param scrollTop 图的scroll_top值
     * @return 请求是否成功
     */
    boolean requestExport(String imgId, int type, int format, @Nullable Bitmap bitmap, boolean scrollTop);

    /**
     * 是否正在载入
     *
     * @return boolean
     */
    boolean isLoading();

    /**
     * Called by the owner to end the exporter's use; implementations stop pending loading and
     * video making here.
     */
    void destroy();

    void onResume();

    void onStop();
}
