package com.minovex.color.fill.view.gestures;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.debug.log.Logger;
import com.minovex.color.fill.threadpool.ColorDrawThreadPool;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.minovex.color.fill.view.gestures.event.TouchEvent;

/**
 * A zoomable, pannable picture view. It shows the picture set with setImage (source coordinates)
 * and lets a subclass draw a content layer over it (drawContent) and an overlay on top
 * (drawOverlay). The content layer has its own pixel size: a content point divided by the
 * source-to-region factor gives the source point (setTransformParams).
 * <p>
 * Scale is view pixels per source pixel. A single tap is mapped to content pixels, reported to the
 * ImageEventListener and passed to fillAt.
 */
public class GestureEvents extends View {

    private static final String TAG = "GestureEvents";

    /** The whole picture fits in the view. */
    public static final int SCALE_TYPE_CENTER_INSIDE = 1;
    /** The picture covers the view. */
    public static final int SCALE_TYPE_CENTER_CROP = 2;
    /** The minimum scale is the one set with setMinScale. */
    public static final int SCALE_TYPE_CUSTOM = 3;

    /** The picture edges may not move inside the view edges. */
    public static final int PAN_LIMIT_INSIDE = 1;
    /** The picture may move until its edge reaches the opposite view edge. */
    public static final int PAN_LIMIT_OUTSIDE = 2;
    /** Any picture point may be moved to the view center. */
    public static final int PAN_LIMIT_CENTER = 3;

    /** Origins reported to ImageStateListener. */
    public static final int ORIGIN_ANIM = 1;
    public static final int ORIGIN_TOUCH = 2;
    public static final int ORIGIN_FLING = 3;
    public static final int ORIGIN_DOUBLE_TAP = 4;

    /**
     * Makes a decoder when a picture file is loaded.
     */
    public interface DecoderFactory<T> {
        T make() throws IllegalAccessException, InstantiationException;
    }

    /**
     * Picture life-cycle and touch reports. All methods run on the main thread; override those
     * needed.
     */
    public abstract static class ImageEventListener {
        /** The picture is decoded and the view can show it. */
        public void onReady() {
        }

        /** Called right after onReady. */
        public void onImageLoaded() {
        }

        /** Called after onImageLoaded, once the first scale and center are set. */
        public void onImageReady() {
        }

        public void onLoadSuccess() {
        }

        /** Called last for a successful load. */
        public void onEvent() {
        }

        public void onLoadError(Exception e) {
        }

        /**
         * @param pos the point in content (edited-bitmap) pixels
         */
        public void onTouchEvent(TouchEvent event, int[] pos) {
        }
    }

    public abstract static class ImageStateListener {
        public void onScaleChanged(float newScale, int origin) {
        }

        public void onPivotChanged(float newScale, PointF newCenter, int origin) {
        }
    }

    /**
     * Callbacks of an animated zoom: onTipStart when it starts, then one of onFinish (reached its
     * target), onInterrupt (a touch stopped it) or onCancel (another animation or a release stopped
     * it). By default onFinish goes on to onTipEnd, onInterrupt and onCancel to onTipCancel.
     */
    public abstract static class TipAnimationListener {
        public void onTipStart() {
        }

        public void onTipEnd() {
        }

        public void onTipCancel() {
        }

        public void onFinish() {
            onTipEnd();
        }

        public void onInterrupt() {
            onTipCancel();
        }

        public void onCancel() {
            onTipCancel();
        }
    }

    public abstract static class OnAnimEndListener {
        /** The animation reached its target. */
        public abstract void onAnimEnd();
    }

    /**
     * An animated move to a scale and a source point at the view center.
     */
    public class GestureAction {
        private final float targetScale;
        private final PointF targetCenter;
        private long duration = 500;
        private boolean interruptible = true;
        private TipAnimationListener tipListener;
        private OnAnimEndListener endListener;
        private ValueAnimator animator;
        private boolean interrupted;

        GestureAction(float targetScale, PointF targetCenter) {
            this.targetScale = limitScale(targetScale);
            this.targetCenter = new PointF(targetCenter.x, targetCenter.y);
        }

        public GestureAction withInterruptible(boolean interruptible) {
            this.interruptible = interruptible;
            return this;
        }

        public GestureAction setInterruptible(boolean interruptible) {
            return withInterruptible(interruptible);
        }

        public GestureAction withDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public GestureAction setDuration(int duration) {
            return withDuration(duration);
        }

        public GestureAction withListener(TipAnimationListener listener) {
            this.tipListener = listener;
            return this;
        }

        public GestureAction setListener(OnAnimEndListener listener) {
            this.endListener = listener;
            return this;
        }

        boolean isInterruptible() {
            return interruptible;
        }

        public void start() {
            if (runningAction != null) {
                runningAction.cancel(false);
            }
            runningAction = this;
            final float startScale = scale;
            final PointF startCenter = getCenter();
            animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(duration);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(a -> {
                float t = (float) a.getAnimatedValue();
                float s = startScale + (targetScale - startScale) * t;
                float cx = startCenter.x + (targetCenter.x - startCenter.x) * t;
                float cy = startCenter.y + (targetCenter.y - startCenter.y) * t;
                applyScaleAndCenter(s, cx, cy, ORIGIN_ANIM, false);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    if (tipListener != null) {
                        tipListener.onTipStart();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (runningAction == GestureAction.this) {
                        runningAction = null;
                    }
                    if (cancelled) {
                        if (tipListener != null) {
                            if (interrupted) {
                                tipListener.onInterrupt();
                            } else {
                                tipListener.onCancel();
                            }
                        }
                        return;
                    }
                    applyScaleAndCenter(targetScale, targetCenter.x, targetCenter.y, ORIGIN_ANIM, true);
                    if (tipListener != null) {
                        tipListener.onFinish();
                    }
                    if (endListener != null) {
                        endListener.onAnimEnd();
                    }
                }
            });
            animator.start();
        }

        void cancel(boolean byTouch) {
            interrupted = byTouch;
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    /**
     * An immediate move to a scale and a source point at the view center.
     */
    public class ImageGestureAction {
        private final float targetScale;
        private final PointF targetCenter;

        ImageGestureAction(float targetScale, PointF targetCenter) {
            this.targetScale = targetScale;
            this.targetCenter = targetCenter;
        }

        public void execute() {
            if (!isReady()) {
                throw new IllegalStateException("image not ready");
            }
            PointF c = targetCenter != null ? targetCenter : getCenter();
            applyScaleAndCenter(limitScale(targetScale), c.x, c.y, ORIGIN_ANIM, true);
        }
    }

    /**
     * Maps source points to view points. Subclasses read it to place things on screen.
     */
    protected Matrix displayMatrix = new Matrix();

    private final Matrix contentMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Bitmap image;
    private boolean imageCached;
    private boolean bitmapDecodedHere;
    private int sWidth;
    private int sHeight;
    private int loadGeneration;

    private float scale = 1f;
    private float minScale = 1f;
    private float customMinScale = -1f;
    private float maxScale = 2f;
    private final PointF vTranslate = new PointF();
    private int minimumScaleType = SCALE_TYPE_CENTER_INSIDE;
    private int panLimit = PAN_LIMIT_INSIDE;
    private boolean doubleTapEnabled = true;
    private boolean ready;

    private float[] regionFactor;
    private float[] resultFactor;
    private int[] sourceSize;

    private DecoderFactory<? extends BitmapDecoder> bitmapDecoderFactory;
    private DecoderFactory<? extends RegionDecoder> regionDecoderFactory;

    private ImageEventListener eventListener;
    private ImageStateListener stateListener;
    private GestureAction runningAction;

    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;

    public GestureEvents(Context context) {
        this(context, null);
    }

    public GestureEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!ready) {
                    return false;
                }
                vTranslate.offset(-distanceX, -distanceY);
                fitToBounds();
                updateMatrix();
                notifyPivot(ORIGIN_TOUCH);
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return onTap(e.getX(), e.getY());
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!doubleTapEnabled || !ready) {
                    return false;
                }
                PointF center = viewToSource(e.getX(), e.getY());
                float target = scale < minScale * 2 - 0.001f ? Math.min(maxScale, minScale * 2) : minScale;
                GestureAction action = animateScaleAndCenter(target, center);
                if (action != null) {
                    action.withDuration(300).start();
                }
                reportTouch(TouchEvent.DOUBLE_TAP, e.getX(), e.getY());
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (!ready) {
                    return false;
                }
                float newScale = limitScale(scale * detector.getScaleFactor());
                float fx = detector.getFocusX();
                float fy = detector.getFocusY();
                // Keep the source point under the focus where it is.
                PointF focus = viewToSource(fx, fy);
                scale = newScale;
                vTranslate.set(fx - focus.x * scale, fy - focus.y * scale);
                fitToBounds();
                updateMatrix();
                if (stateListener != null) {
                    stateListener.onScaleChanged(scale, ORIGIN_TOUCH);
                }
                notifyPivot(ORIGIN_TOUCH);
                invalidate();
                return true;
            }
        });
    }

    // ---------------------------------------------------------------- picture

    public void setImage(@Nullable ImageSource source) {
        loadGeneration++;
        releaseImage();
        ready = false;
        if (source == null) {
            invalidate();
            return;
        }
        if (source.bitmap != null) {
            onImageDecoded(source.bitmap, source.cached, false);
            return;
        }
        final int generation = loadGeneration;
        final String path = source.path;
        final DecoderFactory<? extends BitmapDecoder> bitmapFactory = bitmapDecoderFactory;
        final DecoderFactory<? extends RegionDecoder> regionFactory = regionDecoderFactory;
        final Context context = getContext().getApplicationContext();
        ColorDrawThreadPool.INSTANCE.getThreadPoolExecutor().execute(() -> {
            Bitmap decoded = null;
            Exception error = null;
            try {
                decoded = decodePath(context, path, bitmapFactory, regionFactory);
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = decoded;
            final Exception loadError = error != null ? error
                    : decoded == null ? new IllegalStateException("cannot decode " + path) : null;
            mainHandler.post(() -> {
                if (generation != loadGeneration) {
                    if (result != null) {
                        result.recycle();
                    }
                    return;
                }
                if (loadError != null) {
                    Logger.error(TAG, "load error " + loadError);
                    if (eventListener != null) {
                        eventListener.onLoadError(loadError);
                    }
                    return;
                }
                onImageDecoded(result, false, true);
            });
        });
    }

    /**
     * Decodes the whole file with the bitmap decoder. When that fails, the region decoder reads it
     * at the smallest power-of-two sample size that keeps it within the maximum size.
     */
    private static Bitmap decodePath(Context context, String path,
                                     DecoderFactory<? extends BitmapDecoder> bitmapFactory,
                                     DecoderFactory<? extends RegionDecoder> regionFactory) throws Exception {
        Bitmap bitmap = null;
        Exception error = null;
        try {
            if (bitmapFactory != null) {
                bitmap = bitmapFactory.make().decode(context, path);
            } else {
                bitmap = BitmapFactory.decodeFile(path);
            }
        } catch (Exception | OutOfMemoryError e) {
            error = e instanceof Exception ? (Exception) e : new Exception(e);
        }
        if (bitmap == null && regionFactory != null) {
            RegionDecoder decoder = regionFactory.make();
            try {
                Point size = decoder.init(context, path);
                int sample = 1;
                while (Math.max(size.x, size.y) / sample > 4096) {
                    sample *= 2;
                }
                bitmap = decoder.decodeRegion(new Rect(0, 0, size.x, size.y), sample);
            } finally {
                decoder.recycle();
            }
        }
        if (bitmap == null && error != null) {
            throw error;
        }
        return bitmap;
    }

    private void onImageDecoded(Bitmap bitmap, boolean cached, boolean decodedHere) {
        image = bitmap;
        imageCached = cached;
        bitmapDecodedHere = decodedHere;
        sWidth = bitmap.getWidth();
        sHeight = bitmap.getHeight();
        ready = true;
        onMultiWindowCheck();
        resetScale();
        invalidate();
        if (eventListener != null) {
            eventListener.onReady();
            eventListener.onImageLoaded();
            eventListener.onImageReady();
            eventListener.onLoadSuccess();
            eventListener.onEvent();
        }
    }

    private void releaseImage() {
        if (runningAction != null) {
            runningAction.cancel(false);
        }
        image = null;
        imageCached = false;
    }

    public void setBitmapDecoderFactory(DecoderFactory<? extends BitmapDecoder> factory) {
        bitmapDecoderFactory = factory;
    }

    public void setRegionDecoderFactory(DecoderFactory<? extends RegionDecoder> factory) {
        regionDecoderFactory = factory;
    }

    public void setOnImageEventListener(ImageEventListener listener) {
        eventListener = listener;
    }

    public void setOnStateChangedListener(ImageStateListener listener) {
        stateListener = listener;
    }

    /**
     * Sets how content pixels relate to source pixels. regionFactor: content over source, used to
     * map taps and centers. resultFactor over regionFactor gives the source size from sourceSize
     * when no picture is set.
     */
    public void setTransformParams(float[] regionFactor, float[] resultFactor, int[] sourceSize) {
        this.regionFactor = regionFactor.clone();
        this.resultFactor = resultFactor.clone();
        this.sourceSize = sourceSize.clone();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            applySourceSize();
        } else {
            mainHandler.post(this::applySourceSize);
        }
    }

    /**
     * Without a picture, the source size comes from the transform params.
     */
    private void applySourceSize() {
        if (image == null && sourceSize != null) {
            sWidth = Math.round(sourceSize[0] * resultFactor[0] / regionFactor[0]);
            sHeight = Math.round(sourceSize[1] * resultFactor[1] / regionFactor[1]);
            if (sWidth > 0 && sHeight > 0) {
                ready = true;
                resetScale();
            }
        }
        updateMatrix();
        invalidate();
    }

    public boolean isBaseParamSet() {
        return regionFactor != null;
    }

    public float[] getSource2regionFactor() {
        return regionFactor == null ? new float[]{1f, 1f} : regionFactor;
    }

    public boolean isReady() {
        return ready && getWidth() > 0 && getHeight() > 0;
    }

    public boolean isReadyForResize() {
        return isReady();
    }

    // ---------------------------------------------------------------- scale

    public void setMinimumScaleType(int type) {
        minimumScaleType = type;
        if (isReady()) {
            refreshScale();
        }
    }

    public void setMinScale(float minScale) {
        customMinScale = minScale;
        if (minimumScaleType == SCALE_TYPE_CUSTOM) {
            this.minScale = minScale;
        }
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMaxScale(int maxScale) {
        this.maxScale = maxScale;
    }

    public float getMaxScale() {
        return Math.max(maxScale, minScale);
    }

    public float getScale() {
        return scale;
    }

    public void setPanLimit(int panLimit) {
        this.panLimit = panLimit;
        if (isReady()) {
            fitToBounds();
            updateMatrix();
            invalidate();
        }
    }

    public void setDoubleTapEnabled(boolean enabled) {
        doubleTapEnabled = enabled;
    }

    /**
     * The scale at which the whole picture fits in the view.
     */
    public float getMinScaleForWindow() {
        if (sWidth <= 0 || sHeight <= 0 || getWidth() <= 0 || getHeight() <= 0) {
            return 1f;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        return Math.min(vw / (float) sWidth, vh / (float) sHeight);
    }

    private float computeMinScale() {
        if (minimumScaleType == SCALE_TYPE_CUSTOM && customMinScale > 0) {
            return customMinScale;
        }
        if (minimumScaleType == SCALE_TYPE_CENTER_CROP && sWidth > 0 && sHeight > 0) {
            return Math.max(getWidth() / (float) sWidth, getHeight() / (float) sHeight);
        }
        return getMinScaleForWindow();
    }

    private float limitScale(float s) {
        return Math.max(minScale, Math.min(getMaxScale(), s));
    }

    /**
     * Re-reads the minimum scale and brings the scale and position back into their limits.
     */
    public void refreshScale() {
        if (!isReady()) {
            return;
        }
        PointF center = getCenter();
        minScale = computeMinScale();
        applyScaleAndCenter(limitScale(scale), center.x, center.y, ORIGIN_ANIM, true);
    }

    private void resetScale() {
        if (!isReady()) {
            return;
        }
        minScale = computeMinScale();
        applyScaleAndCenter(minScale, sWidth / 2f, sHeight / 2f, ORIGIN_ANIM, true);
    }

    /**
     * The source point at the view center.
     */
    public PointF getCenter() {
        return viewToSource(getWidth() / 2f, getHeight() / 2f);
    }

    /**
     * A move to the scale and source center, or null when the picture is not ready.
     */
    @Nullable
    public ImageGestureAction findGestureAction(float scale, PointF center) {
        if (!isReady()) {
            return null;
        }
        return new ImageGestureAction(scale, center);
    }

    @Nullable
    public GestureAction animateScaleAndCenter(float scale, PointF center) {
        if (!isReady()) {
            return null;
        }
        return new GestureAction(scale, center);
    }

    @Nullable
    public GestureAction createZoomAction(float scale, PointF center) {
        return animateScaleAndCenter(scale, center);
    }

    private void applyScaleAndCenter(float newScale, float cx, float cy, int origin, boolean notify) {
        boolean scaleChanged = newScale != scale;
        scale = newScale;
        vTranslate.set(getWidth() / 2f - cx * scale, getHeight() / 2f - cy * scale);
        fitToBounds();
        updateMatrix();
        if (stateListener != null && (notify || scaleChanged)) {
            if (scaleChanged) {
                stateListener.onScaleChanged(scale, origin);
            }
            notifyPivot(origin);
        }
        invalidate();
    }

    private void notifyPivot(int origin) {
        if (stateListener != null) {
            stateListener.onPivotChanged(scale, getCenter(), origin);
        }
    }

    /**
     * Keeps the picture within the pan limit.
     */
    private void fitToBounds() {
        float w = sWidth * scale;
        float h = sHeight * scale;
        int vw = getWidth();
        int vh = getHeight();
        float minX;
        float maxX;
        float minY;
        float maxY;
        if (panLimit == PAN_LIMIT_CENTER) {
            minX = vw / 2f - w;
            maxX = vw / 2f;
            minY = vh / 2f - h;
            maxY = vh / 2f;
        } else if (panLimit == PAN_LIMIT_OUTSIDE) {
            minX = -w;
            maxX = vw;
            minY = -h;
            maxY = vh;
        } else {
            minX = Math.min(vw - w, (vw - w) / 2f);
            maxX = Math.max(0, (vw - w) / 2f);
            minY = Math.min(vh - h, (vh - h) / 2f);
            maxY = Math.max(0, (vh - h) / 2f);
        }
        vTranslate.x = Math.max(minX, Math.min(maxX, vTranslate.x));
        vTranslate.y = Math.max(minY, Math.min(maxY, vTranslate.y));
    }

    private void updateMatrix() {
        displayMatrix.reset();
        displayMatrix.postScale(scale, scale);
        displayMatrix.postTranslate(vTranslate.x, vTranslate.y);
        contentMatrix.set(displayMatrix);
        if (regionFactor != null) {
            contentMatrix.preScale(1f / regionFactor[0], 1f / regionFactor[1]);
        }
    }

    // ---------------------------------------------------------------- coordinates

    public PointF viewToSource(float vx, float vy) {
        return new PointF((vx - vTranslate.x) / scale, (vy - vTranslate.y) / scale);
    }

    /**
     * A view point in content (edited-bitmap) pixels.
     */
    public int[] viewToContent(float vx, float vy) {
        PointF s = viewToSource(vx, vy);
        float[] f = getSource2regionFactor();
        return new int[]{(int) Math.floor(s.x * f[0]), (int) Math.floor(s.y * f[1])};
    }

    /**
     * Maps content points (x, y pairs) to view points, in place.
     */
    public void transformPoints(float[] points) {
        contentMatrix.mapPoints(points);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (runningAction != null && runningAction.isInterruptible()) {
                runningAction.cancel(true);
            }
            reportTouch(TouchEvent.DOWN, event.getX(), event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            reportTouch(TouchEvent.UP, event.getX(), event.getY());
        }
        if (runningAction != null && !runningAction.isInterruptible()) {
            return true;
        }
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        return handled || super.onTouchEvent(event);
    }

    private boolean onTap(float vx, float vy) {
        if (!isReady()) {
            return false;
        }
        int[] pos = viewToContent(vx, vy);
        if (eventListener != null) {
            eventListener.onTouchEvent(TouchEvent.TAP, pos);
        }
        return fillAt(pos[0], pos[1]);
    }

    private void reportTouch(TouchEvent type, float vx, float vy) {
        if (eventListener != null && isReady()) {
            eventListener.onTouchEvent(type, viewToContent(vx, vy));
        }
    }

    /**
     * A tap at a content point. Subclasses fill there; the base view does nothing.
     */
    public boolean fillAt(int x, int y) {
        return false;
    }

    // ---------------------------------------------------------------- drawing

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (ready && oldw == 0 && oldh == 0) {
            resetScale();
        } else if (ready) {
            refreshScale();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!isReady()) {
            return;
        }
        if (image != null && !image.isRecycled()) {
            canvas.drawBitmap(image, displayMatrix, bitmapPaint);
        }
        drawContent(canvas, contentMatrix, bitmapPaint, runningAction != null, vTranslate.x, vTranslate.y);
        drawOverlay(canvas, contentMatrix, bitmapPaint, runningAction != null, vTranslate.x, vTranslate.y);
    }

    /**
     * Draws the content layer. matrix maps content pixels to the view.
     */
    protected void drawContent(Canvas canvas, Matrix matrix, Paint paint, boolean fastTransform, float centerPosX, float startPosY) {
    }

    /**
     * Draws above the content layer, with the same matrix.
     */
    protected void drawOverlay(Canvas canvas, Matrix matrix, Paint paint, boolean fastTransform, float centerPosX, float startPosY) {
    }

    /**
     * Runs when a picture becomes ready, before its first scale is set. Subclasses adjust the
     * minimum scale for multi-window mode here.
     */
    protected void onMultiWindowCheck() {
    }

    /**
     * Stops animations and drops the listeners; the picture stays.
     */
    public void onDetach() {
        if (runningAction != null) {
            runningAction.cancel(false);
        }
        eventListener = null;
        stateListener = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (runningAction != null) {
            runningAction.cancel(false);
        }
    }

    /**
     * Drops the picture. A bitmap the view decoded itself is recycled.
     */
    public void release() {
        loadGeneration++;
        Bitmap old = image;
        boolean cached = imageCached;
        boolean ownDecoded = old != null && !cached && bitmapDecodedHere;
        bitmapDecodedHere = false;
        releaseImage();
        if (ownDecoded) {
            old.recycle();
        }
        ready = false;
    }
}
