/*
 * A FrameLayout that inflates an icon layout and, when enabled, draws a circular progress ring
 * behind its children. The ring is a full translucent background circle plus a clockwise arc from
 * the top, sized by the progress fraction. The setters only store colors, progress, the flag and
 * icon ids, and onDraw reads them, so callers request the redraw themselves.
 */
package com.minovex.business.tiktok.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.paintitfunny.colorbynumber.R;

public class TiktokProgressView extends FrameLayout {

    /**
     * Holds two drawable ids, index 0 for video and 1 for ad, and stays null until
     * setIndicatorResources runs.
     */
    private int[] indicatorResources;

    private ImageView ivIcon;

    private int strokeWidth;

    private float progress = 0f;

    private Paint backgroundPaint;
    private Paint progressPaint;
    private RectF arcBounds;
    private boolean showCircleProgress = false;

    public TiktokProgressView(@NonNull Context context) {
        super(context);
        initView();
    }

    public TiktokProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TiktokProgressView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public ImageView getIvIcon() {
        return ivIcon;
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_tiktok_progress_view, this);
        ivIcon = findViewById(R.id.iv_icon);

        arcBounds = new RectF();
        // Both paints share this width, and onDraw subtracts half of it from the radius so the
        // stroke stays inside the view.
        strokeWidth = getResources().getDimensionPixelSize(R.dimen.s2);
        backgroundPaint = new Paint();
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#80ffe4e9"));
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setDither(true);

        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.BUTT);
        progressPaint.setAntiAlias(true);
        progressPaint.setDither(true);

        // ViewGroups skip onDraw by default, so without this call the ring would never appear.
        setWillNotDraw(false);
    }

    public void setColors(int background, int progress) {
        backgroundPaint.setColor(background);
        progressPaint.setColor(progress);
    }

    /**
     * 设置两种显示图标
     *
     * @param videoIndicator setVideoIndicator(true) 时显示的图标
     * @param adIndicator    setVideoIndicator(false) 时显示的图标
     */
    public void setIndicatorResources(int videoIndicator, int adIndicator) {
        this.indicatorResources = new int[]{videoIndicator, adIndicator};
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setShowCircleProgress(boolean showCircleProgress) {
        this.showCircleProgress = showCircleProgress;
    }


    public void setVideoIndicator(boolean isVideo) {
        // Before setIndicatorResources is called there are no ids, so the icon is left unchanged.
        if (indicatorResources == null) {
            return;
        }
        ivIcon.setImageResource(isVideo ? indicatorResources[0] : indicatorResources[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showCircleProgress) {
            int width = getWidth();
            int height = getHeight();
            float centerX = width / 2f;
            float centerY = height / 2f;
            // The radius comes from half the width alone: for a view 100 px wide with a 4 px
            // stroke, centerX is 50 and radius is 48, so the stroke spans 46 to 50 and its outer
            // edge touches the side.
            float radius = centerX - strokeWidth / 2f;
            canvas.drawCircle(centerX, centerY, radius, backgroundPaint);
            if (progress > 0) {
                arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
                // The start angle of -90 is twelve o'clock, so progress 0.25 sweeps 90 degrees
                // clockwise to three o'clock. Progress is not clamped here.
                canvas.drawArc(arcBounds, -90, 360 * progress, false, progressPaint);
            }
        }
    }
}
