/*
 * A zoomable color-by-number view that shows an edited bitmap and drives a Machine engine by
 * posting action objects to it. setFillData chooses the image source and the maximum zoom. One of
 * the init methods then builds the Machine under a shared lock, attaches the edited layer and
 * registers a Handler for engine callbacks. User taps, selections and highlights become actions
 * passed to machine.execute. The Handler turns results back into progress updates in
 * ActiveModeFillData and listener calls. Drawing layers a texture, the filler, the edited bitmap,
 * step numbers at block centers and an optional Lottie animation, in that order.
 */
package com.minovex.color.fill;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;
import androidx.core.view.ViewCompat;

import com.airbnb.lottie.LottieDrawable;
import com.debug.log.Logger;
import com.minovex.color.fill.data.model.ActiveModeFillData;
import com.minovex.color.fill.data.model.AreaInfo;
import com.minovex.color.fill.data.model.BlockCenter;
import com.minovex.color.fill.data.model.action.Action;
import com.minovex.color.fill.data.model.action.CloakAction;
import com.minovex.color.fill.data.model.action.ColorFillAction;
import com.minovex.color.fill.data.model.action.ColorFillRegionAction;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.data.model.action.HighlightAction;
import com.minovex.color.fill.data.model.action.MachineAction;
import com.minovex.color.fill.data.model.action.ScanAction;
import com.minovex.color.fill.data.model.action.StopAnimationAction;
import com.minovex.color.fill.data.model.source.BitmapFillData;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.data.model.source.FileFillData;
import com.minovex.color.fill.filler.Filler;
import com.minovex.color.fill.image.ImageConfig;
import com.minovex.color.fill.machine.Machine;
import com.minovex.color.fill.machine.decoder.FileBitmapDecoder;
import com.minovex.color.fill.touch.LongPressHelper;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.color.fill.view.gestures.ImageSource;
import com.minovex.color.fill.view.gestures.decoder.BitmapDecoder;
import com.minovex.color.fill.view.gestures.decoder.RegionDecoder;
import com.minovex.library.base.FileUtils;
import com.minovex.trace.TraceLog;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FillColorImageView extends GestureEvents {

    /**
     * Gray used as the highlight color for unfilled regions and as the cloak color in
     * replaceColor.
     */
    public static final int defaultColor = Color.parseColor("#D1D1D1");

    /**
     * 用于保护 mMachine 的创建与使用，防止多线程同步问题
     */
    private final Object lock = new Object();

    private boolean touchEnabled = true;

    /**
     * Bitmap the Machine paints into and drawContent draws. It stays null until an init method
     * runs, so drawContent draws nothing and onPixelLongClick must not be called before then.
     */
    private Bitmap editedBitmap;
    /**
     * Colored layer decoded from the file, set only by initAndPreFill when imageStyle is 2 and the
     * decode matches the source width; otherwise it is null.
     */
    private Bitmap coloredBitmap;

    private Machine machine;

    private Paint numberPaint;// 数字画笔
    private FillMessageHandler machineCallback;
    /**
     * Once release has set this, setLottieDrawable refuses any new animation, though it still
     * stops the old one.
     */
    private boolean released;

    private LongPressHelper longPressHelper;
    private ColorLongClickListener colorLongClickListener;
    private FillListener viewTouchListener;

    //mark if this view has been touch at least once
    private boolean touchHandled;

    private Integer selectedBlockNo, selectedColor;
    /**
     * Block number last passed to selectBlock, recorded even when no fill data exists yet or the
     * selection is unchanged.
     */
    Integer pendingBlockNo;
    private Runnable hintAnimEndCallback;

    private LottieDrawable lottieDrawable;

    /**
     * Pixel bounds for the step-number text size, set from screen density in initAndPreFill.
     * Numbers at or below the minimum are skipped, and larger ones are clamped to the maximum.
     */
    private int numberMaxSize;
    private int numberMinSize;
    /**
     * Scratch arrays reused on every overlay draw, so no arrays are allocated per frame.
     */
    private float[] matrixValues = new float[9];
    private float mappedPoint[] = new float[2];
    private float sourcePoint[] = new float[2];

    private View.OnTouchListener firstTouchListener;
    private Filler filler;

    //图片原始的 style
    private int originStyle = -1;

    /**
     * Screen size, not view size, used in drawOverlay to skip numbers whose mapped center falls
     * outside this box.
     */
    private int viewWidth = DisplayUtil.getScreenWidth(getContext());
    private int viewHeight = DisplayUtil.getScreenHeight(getContext());

    private boolean numberEnabled = true;

    //texture occurs below the color
    private Paint texturePaint;
    private RectF textureRect;

    /**
     * Block centers and fill progress, created only when initAndPreFill gets both a center map and
     * a history map. Most progress and step queries return null, 0 or -1 while it is null.
     */
    private ActiveModeFillData activeModeFillData;
    float density = 0;

    // 是否是 multiwindow模式
    private boolean inMultiWindow = false;

    // set once initMachine has run; while set, machine messages are ignored
    private boolean initialized = false;

    // dispatches machine callbacks on the thread that created the view
    private static class FillMessageHandler extends Handler {
        /**
         * Held weakly so queued messages do not keep a discarded view alive. Messages arriving
         * after the view is collected are dropped.
         */
        Reference<FillColorImageView> viewRef;

        FillMessageHandler(FillColorImageView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * Every engine result except MSG_RELEASED is suppressed while isMessageBlocked is true.
         * That means the view is silent after initWithFile or initWithColoredBitmap, and it
         * reports only after initAndPreFill.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            FillColorImageView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case Machine.MSG_FILL_DONE:
                    if (!view.isMessageBlocked()) {
                        view.onFillDone(msg.arg1, msg.arg2, msg.obj);
                    }
                    break;
                case Machine.MSG_FILL_WRONG:
                    if (!view.isMessageBlocked()) {
                        view.onFillWrong(msg.arg1, msg.arg2);
                    }
                    break;
                case Machine.MSG_FIRST_AREA:
                    if (!view.isMessageBlocked()) {
                        view.runFirstAreaCallback();
                    }
                    break;
                case Machine.MSG_HINT_ANIM_END:
                    if (!view.isMessageBlocked()) {
                        view.runHintAnimEndCallback();
                    }
                    break;
                case Machine.MSG_SCAN_NONE:
                    if (!view.isMessageBlocked()) {
                        view.onColorUsed(false, 0);
                    }
                    break;
                case Machine.MSG_SCAN_FOUND:
                    if (!view.isMessageBlocked()) {
                        view.onColorUsed(true, msg.arg1);
                    }
                    break;
                case Machine.MSG_FILL_SUCCESS:
                    if (!view.isMessageBlocked()) {
                        view.onFillSuccess(msg.arg1, msg.arg2, msg.obj);
                    }
                    break;
                // The release notice bypasses the block check, so the program release callback
                // runs even for views set up through initMachine.
                case Machine.MSG_RELEASED:
                    view.onFillDoneHandler();
                    break;
                default:
                    break;
            }
        }

    }

    public void setViewTouchOnListener(FillListener listener) {
        viewTouchListener = listener;
    }

    public FillColorImageView(Context context) {
        super(context);
        initView();
    }

    public FillColorImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    private Runnable fillColorCallback;

    public void setFillColorCallback(Runnable fillColorCallback) {
        this.fillColorCallback = fillColorCallback;
    }

    /**
     * Drops and stops the current Lottie animation. The released flag set first makes any later
     * setLottieDrawable call a no-op apart from clearing.
     */
    @Override
    public void release() {
        super.release();
        released = true;
        setLottieDrawable(null);
    }

    /**
     * Runs from both constructors. The Handler created here binds to the constructing thread,
     * which is where engine callbacks will be delivered.
     */
    private void initView() {
        longPressHelper = new LongPressHelper(this);
        setDoubleTapEnabled(false);
        machineCallback = new FillMessageHandler(this);

        numberPaint = new Paint();
        numberPaint.setAntiAlias(true);
        density = getResources().getDisplayMetrics().density;
        bgColor = getResources().getColor(R.color.pbn_color_bg_draw_page);
    }

    @UiThread
    public void setColorLongClickEnable(boolean enable) {
        longPressHelper.setLongClickEnabled(enable);
    }

    @UiThread
    public void setColorLongClickListener(ColorLongClickListener colorLongClickListener) {
        this.colorLongClickListener = colorLongClickListener;
    }

    /**
     * Long press on bitmap pixel (x, y). Out of range reports false and does nothing. A pure white
     * pixel starts a scan and reports true. Any other pixel reports false and is treated as a fill
     * tap at that point.
     */
    @UiThread
    public boolean onPixelLongClick(int x, int y) {
        // Bounds are checked before getPixel, which would throw for coordinates outside the
        // bitmap. For example, x = width is rejected.
        if (x < 0 || y < 0 || x >= editedBitmap.getWidth() || y >= editedBitmap.getHeight()) {
            if (colorLongClickListener != null) {
                colorLongClickListener.onColorLongClicked(x, y, false);
            }
            return false;
        }
        // Only exact opaque white triggers a scan. A pixel with any other color or alpha falls
        // through to fillAt.
        if (editedBitmap.getPixel(x, y) == Color.WHITE) {
            scanAt(x, y);
            if (colorLongClickListener != null) {
                colorLongClickListener.onColorLongClicked(x, y, true);
            }
            return true;
        }
        if (colorLongClickListener != null) {
            colorLongClickListener.onColorLongClicked(x, y, false);
        }
        // The listener is told scanned=false before the fill is attempted. The return value is
        // fillAt's, which is false when no color is selected or no machine exists.
        return fillAt(x, y);
    }

    /**
     * Replaces the overlay animation. The old drawable is detached, stopped and unscheduled first
     * so its frame callbacks stop invalidating this view. Passing null only clears it.
     */
    @UiThread
    public void setLottieDrawable(LottieDrawable d) {
        if (lottieDrawable != null) {
            lottieDrawable.setCallback(null);
            lottieDrawable.stop();
            unscheduleDrawable(lottieDrawable);
        }
        if (d == null) {
            lottieDrawable = null;
            return;
        }

        // After release a non-null drawable is neither stored nor started. The previous one has
        // already been cleared above, so lottieDrawable is left as it was only when it was already
        // null.
        if (released) {
            return;
        }

        lottieDrawable = d;
        // The scale is the edited bitmap width over the composition bounds width. For example, a
        // 2048 px bitmap over a 1024 wide composition gives 2.0. editedBitmap must be non-null
        // here.
        lottieDrawable.setScale((float) editedBitmap.getWidth() / d.getComposition().getBounds().width());
        d.setCallback(this);
        d.start();
        postInvalidate();
    }

    public void pauseLottie() {
        if (lottieDrawable != null) {
            lottieDrawable.pauseAnimation();
        }
    }

    public void resumeLottie() {
        if (lottieDrawable != null) {
            lottieDrawable.resumeAnimation();
        }
    }

    /**
     * Accepting any LottieDrawable lets its invalidateDrawable and scheduleDrawable calls through
     * setCallback(this) redraw this view.
     */
    @Override
    protected boolean verifyDrawable(@NonNull Drawable who) {
        if (who instanceof LottieDrawable) {
            return true;
        }
        return super.verifyDrawable(who);
    }

    private int bgColor;

    ColorDrawChangeNotify colorDrawChangeNotify;

    public void setColorDrawChangeNotify(ColorDrawChangeNotify fillListener) {
        colorDrawChangeNotify = fillListener;
    }

    public void setFirstTouchListener(View.OnTouchListener listener) {
        firstTouchListener = listener;
    }

    public void setNumberEnable(boolean numberEnable) {
        this.numberEnabled = numberEnable;
    }

    public boolean isNumberEnabled() {
        return numberEnabled;
    }

    /**
     * A non-null bitmap becomes a repeating shader paint drawn under the edited bitmap in
     * drawContent. Null removes the texture. clearEditedBitmap also nulls the paint.
     */
    public void setTextureBmp(Bitmap bitmap) {
        if (bitmap == null) {
            texturePaint = null;
            textureRect = null;
        } else {
            texturePaint = new Paint();
            // REPEAT on both axes tiles the texture over the whole bitmap rectangle set in
            // drawContent.
            Shader shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            texturePaint.setShader(shader);
            texturePaint.setFilterBitmap(true);
            textureRect = new RectF();
        }

    }

    private int cornerRadius = -1;
    private Path cornerPath = new Path();
    private final RectF viewportRect = new RectF();

    /**
     * Rebuilds the clip path as a rounded rectangle whose width and height both equal the current
     * view width. It should be called after layout, because getWidth is 0 before then.
     */
    public void setCornerRadius(int radius) {
        cornerRadius = radius;
        cornerPath.reset();
        cornerPath.addRoundRect(new RectF(0, 0, getWidth(), getWidth()), cornerRadius, cornerRadius, Path.Direction.CW);
        cornerPath.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Touch is dropped entirely while disabled, for example during animateToBlock. Otherwise the
     * first touch listener, the long-press helper and the start/finish listener see events before
     * the gesture handling in the base class.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (!touchEnabled) {
            return false;
        }
        // until the first touch listener accepts an event, events go only to it
        if (!touchHandled && firstTouchListener != null) {
            if (firstTouchListener.onTouch(this, e)) {
                touchHandled = true;
            }
            // Returning false means the view does not claim the event. On ACTION_DOWN, Android
            // then sends no further events of that gesture here, so each new gesture starts back
            // in the first-touch listener until it accepts one.
            return false;
        }
        // The long-press helper sees every event once the first-touch phase is over, whether or
        // not the base class consumes it.
        longPressHelper.onTouch(this, e);
        touchHandled = true;
        if (viewTouchListener != null) {
            if (e.getAction() == MotionEvent.ACTION_UP) {
                viewTouchListener.onFinish();
            } else if (e.getAction() == MotionEvent.ACTION_DOWN) {
                viewTouchListener.onStart();
            }
        }
        return super.dispatchTouchEvent(e);
    }

    public Bitmap getEditedBitmap() {
        return editedBitmap;
    }

    public Bitmap getColoredBitmap() {
        return coloredBitmap;
    }

    /**
     * Precondition: a machine must exist. Unlike getEditState, this calls it directly.
     */
    public HashMap<Integer, AreaInfo> getAreaMap() {
        return machine.getAreaMap();
    }

    /**
     * 清空正在编辑的图形 layer，并去掉纹理
     */
    public void clearEditedBitmap() {
        if (machine != null) {
            machine.clearEditedLayer();
        }
        texturePaint = null;
    }

    public void undoLastTask() {
        if (machine != null) {
            machine.undo();
        }
    }

    /**
     * 获取当前编辑图像状态，没有 machine 时返回 -1
     */
    public int getEditState() {
        return hasMachine() ? machine.getEditState() : -1;
    }

    public List<FillRegion> getExecutedTask() {
        return hasMachine() ? machine.getExecutedTasks() : null;
    }

    public boolean hasMachine() {
        return machine != null;
    }

    /**
     * Picks the image source and decoders from the data type. File data gets lazy decoder
     * factories and style 2, a bitmap gets style 1, and anything else shows no image. The style
     * then sets the maximum zoom.
     */
    public void setFillData(ColorFillData colorFillData) {
        // Null data clears the image and returns before updateMaxScale, so the previous maximum
        // scale and originStyle stay as they were.
        if (colorFillData == null) {
            setImage(null);
            return;
        }
        if (colorFillData instanceof FileFillData) {
            FileFillData source = (FileFillData) colorFillData;
            File svgDecoderFile = source.getFile();
            float widthRatio = source.getWidthRatio();
            // The factories capture the file and ratio. Decoders are only built when the base
            // class asks for them, not here.
            setBitmapDecoderFactory(() -> createBitmapDecoder(svgDecoderFile, widthRatio));
            setRegionDecoderFactory(() -> createRegionDecoder(colorFillData));
            setImage(ImageSource.ofPath(svgDecoderFile.getAbsolutePath()));
            originStyle = 2;
        } else if (colorFillData instanceof BitmapFillData) {
            BitmapFillData bitmapSource = (BitmapFillData) colorFillData;
            Bitmap bitmap = bitmapSource.getBitmap();
            if (bitmapSource.isCached()) {
                setImage(ImageSource.ofCachedBitmap(bitmap));
            } else {
                setImage(ImageSource.ofBitmap(bitmap));
            }
            originStyle = 1;
        } else {
            // An unrecognized data type clears the image but leaves originStyle unchanged, so
            // updateMaxScale keeps the last style's limit.
            setImage(null);
        }
        updateMaxScale();
    }

    private static BitmapDecoder createBitmapDecoder(File source, float widthRatio) throws IllegalAccessException, InstantiationException {
        return new FileBitmapDecoder(0, source, widthRatio);
    }

    private static RegionDecoder createRegionDecoder(ColorFillData data) throws IllegalAccessException, InstantiationException {
        FileFillData sd = (FileFillData) data;
        return sd.createRegionDecoder();
    }

    /**
     * On API 24 and above, inside an Activity in multi-window mode, this switches to a custom
     * minimum scale reduced by the fraction of display height the view occupies.
     */
    @Override
    protected void onMultiWindowCheck() {
        super.onMultiWindowCheck();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context context = getContext();
            if (context instanceof Activity) {
                inMultiWindow = ((Activity) context).isInMultiWindowMode();
                if (inMultiWindow) {
                    setMinimumScaleType(SCALE_TYPE_CUSTOM);
                    float newMinScale = getMinScale();
                    // 按视图高度占屏幕高度的比例缩小最小缩放
                    DisplayMetrics metrics = getResources().getDisplayMetrics();
                    float ratio = (float) getHeight() / metrics.heightPixels;
                    newMinScale = newMinScale * ratio;
                    setMinScale(newMinScale);
                    // Example: a view 1200 px high on a 2400 px display gives ratio 0.5. A minimum
                    // scale of 0.8 becomes 0.4, and Y is then multiplied by 0.4, the new minimum
                    // scale, not by the ratio.
                    float newY = getY() * newMinScale;
                    setY(newY);
                    refreshScale();
                }
            } else {
                inMultiWindow = false;
            }
        } else {
            inMultiWindow = false;
        }
    }

    /**
     * Maps originStyle to a zoom limit: 2 (file source) allows 2x, 1 (bitmap source) allows 8x,
     * and anything else, including the initial -1, allows 1x. animateToBlock caps its target at
     * this limit.
     */
    private void updateMaxScale() {
        if (originStyle == 2) {
            setMaxScale(2);
        } else if (originStyle == 1) {
            setMaxScale(8);
        } else {
            setMaxScale(1);
        }
    }

    public int getOriginStyle() {
        return originStyle;
    }

    /**
     * Hands the base class two pairs of per-axis ratios between the transferred size and the
     * source size, plus the source size. Callers pass these arguments in different orders, so
     * which size counts as "source" depends on the caller.
     */
    @AnyThread
    private void setupTransform(int toBeTransferredWidth, int toBeTransferredHeight, int sourceWidth, int sourceHeight, boolean isNewImageStyle) {
        {//the size after transfer new bitmap or new svg image
            float[] transformRegionParam = new float[2];
            float[] transformResultParam = new float[2];
            int[] sourceSize = new int[2];

            float regionXRatio, regionYRatio, resultXRatio, resultYRatio;
            // New-style images shrink the region ratio by the fill scale. Example: transferred
            // 2048, source 1024 and getScale 2 give region ratio 1.0 but result ratio 2.0.
            if (isNewImageStyle) {
                float regionZoom = 1f / FillConfig.getScale();
                regionXRatio = regionZoom * toBeTransferredWidth / sourceWidth;
                regionYRatio = regionZoom * toBeTransferredHeight / sourceHeight;
                resultXRatio = toBeTransferredWidth / (float) sourceWidth;
                resultYRatio = toBeTransferredHeight / (float) sourceHeight;
                transformRegionParam[0] = regionXRatio;
                transformRegionParam[1] = regionYRatio;
                transformResultParam[0] = resultXRatio;
                transformResultParam[1] = resultYRatio;

                sourceSize[0] = sourceWidth;
                sourceSize[1] = sourceHeight;

                setTransformParams(transformRegionParam, transformResultParam, sourceSize);
            } else {
                regionXRatio = toBeTransferredWidth / (float) sourceWidth;
                regionYRatio = toBeTransferredHeight / (float) sourceHeight;
                transformRegionParam[0] = regionXRatio;
                transformRegionParam[1] = regionYRatio;

                sourceSize[0] = sourceWidth;
                sourceSize[1] = sourceHeight;

                transformResultParam[0] = toBeTransferredWidth / (float) sourceWidth;
                transformResultParam[1] = toBeTransferredHeight / (float) sourceHeight;
                setTransformParams(transformRegionParam, transformResultParam, sourceSize);
            }
        }
    }

    /**
     * Worker-thread entry that builds a plain machine, optionally decoding a colored layer from
     * svgFile. The decoded layer is returned through outColoredBitmap[0].
     */
    @WorkerThread
    public void initWithFile(@NonNull Bitmap bitmap, @Nullable File svgFile, ImageConfig.Size aSource,
                             boolean frameFlag, @Nullable Bitmap[] outColoredBitmap) {
        initMachine(bitmap, svgFile, null, aSource, frameFlag, outColoredBitmap);
    }

    /**
     * Worker-thread entry like initWithFile, but the colored layer is supplied directly instead of
     * decoded from a file.
     */
    @WorkerThread
    public void initWithColoredBitmap(@NonNull Bitmap bitmap, @Nullable Bitmap coloredBitmap, @NonNull ImageConfig.Size aSource,
                                      boolean frameFlag, @Nullable Bitmap[] outColoredBitmap) {
        initMachine(bitmap, null, coloredBitmap, aSource, frameFlag, outColoredBitmap);
    }

    /**
     * Shared setup for the two simple init paths. It does nothing beyond the transform if a
     * machine already exists. It also sets initialized, which blocks later engine messages apart
     * from the release notice.
     */
    @WorkerThread
    private void initMachine(@NonNull Bitmap bitmap,
                             @Nullable File svgFile,
                             @Nullable Bitmap coloredBitmapParam,
                             @Nullable ImageConfig.Size aSource,
                             boolean isNewImageStyle,
                             @Nullable Bitmap[] outColoredBitmap) {
        // Set before anything else, so messages from this machine are suppressed from the start.
        initialized = true;

        int toBeTransferredWidth = bitmap.getWidth();
        int toBeTransferredHeight = bitmap.getHeight();
        // aSource is dereferenced here, so callers must pass a size even though the parameter is
        // marked nullable.
        setupTransform(toBeTransferredWidth, toBeTransferredHeight, aSource.getWidth(), aSource.getHeight(), isNewImageStyle);

        //try to initAndPreFill if not yet
        synchronized (lock) {
            // The lock keeps creation from racing destroy, fillRegion and other creators. The null
            // check makes a second init call a no-op.
            if (machine == null) {
                editedBitmap = null;
                machine = new Machine(FillColorImageView.this, false, false, null);
                machine.prepare();
                //setup the origin image
                machine.setSource(null, bitmap);

                Bitmap coloredBitmap = coloredBitmapParam;
                // prepareColoredBitmap returns null while machine is null, so this decode has to
                // come after the machine is created above.
                if (coloredBitmap == null && svgFile != null && svgFile.exists()) {
                    coloredBitmap = prepareColoredBitmap(svgFile, bitmap);
                }

                Bitmap initEditedLayer = coloredBitmap;
                // Without a colored layer, a mutable input is painted on directly. An immutable
                // one is recycled, and a blank bitmap of the same size replaces it below.
                if (initEditedLayer == null) {
                    if (bitmap.isMutable()) {
                        editedBitmap = bitmap;
                    } else {
                        bitmap.recycle();
                    }
                }

                // Also reached when a colored layer exists. The edited layer then starts blank,
                // and the colored bitmap only seeds the machine through initEditedLayer.
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(toBeTransferredWidth, toBeTransferredHeight, Bitmap.Config.ARGB_8888);
                }

                // The edited bitmap must be attached before initEditedLayer, which fills it from
                // the colored layer.
                machine.setEditedBitmap(editedBitmap, true, -1);
                machine.initEditedLayer(initEditedLayer, null);

                // Only a non-null colored layer is written out. outColoredBitmap[0] keeps its old
                // value otherwise.
                if (outColoredBitmap != null && initEditedLayer != null) {
                    outColoredBitmap[0] = initEditedLayer;
                }
                machine.setCallbackHandler(machineCallback);
            }
        }
    }

    /**
     * Total steps is the number of blocks summed over all colors. It is 0 until initAndPreFill
     * creates the fill data.
     */
    public int getTotalStepCnt() {
        if (activeModeFillData == null) {
            return 0;
        }
        return countSteps(activeModeFillData.getCenterData().colorBlocks);
    }

    public int getFinishStepCnt() {
        if (activeModeFillData == null) {
            return 0;
        }
        return countSteps(activeModeFillData.getProgress().finishedBlocks);
    }

    /**
     * Sums set sizes across the SparseArray. Example: colors with {1,2} and {3} give 3.
     */
    private int countSteps(SparseArray<Set<Integer>> blockSets) {
        int sum = 0;
        for (int i = 0, size = blockSets.size(); i < size; i++) {
            sum += blockSets.valueAt(i).size();
        }
        return sum;
    }

    /**
     * Main worker-thread setup for color-by-number. It builds the machine with history and
     * optional filler, seeds the edited layer, derives block centers from the machine and, when
     * both maps are available, creates the fill data and starts the machine. Unlike initMachine,
     * it leaves initialized false, so engine messages are delivered.
     */
    @WorkerThread
    public void initAndPreFill(@Nullable Bitmap secLevelGridMap,
                               @NonNull Bitmap bitmap,
                               @Nullable File svgFile,
                               @Nullable List<FillRegion> assistCenterPosition,
                               HashMap<Integer, BlockCenter> markedCenterMap,
                               HashMap<Integer, Set<Integer>> historyMap,
                               boolean isNewImageStyle,
                               boolean reFill,
                               int imageStyle,
                               int sizeStyle,
                               boolean useLargerFrame,
                               boolean fillAutoLevel) {
        //estimate the size after transferred as a new
        int originWidth = bitmap.getWidth();
        int originHeight = bitmap.getHeight();

        // Target size comes from the style mapping. Note that setupTransform then receives the
        // bitmap as the first pair and the target as the "source", with useLargerFrame deciding
        // the new-style ratio.
        int[] imageSize = ColorTypeMapper.getImageSize(imageStyle, sizeStyle, useLargerFrame);
        int toBeTransferredWidth = imageSize[0];
        int toBeTransferredHeight = imageSize[1];


        setupTransform(originWidth, originHeight, toBeTransferredWidth, toBeTransferredHeight, useLargerFrame);

        //try to initAndPreFill if not yet
        synchronized (lock) {
            Bitmap coloredBitmapPar = null;
            if (machine == null) {

                editedBitmap = null;
                // A filler is only used for new-style images on supported devices. drawContent
                // draws it under the edited bitmap.
                if (isNewImageStyle && Filler.isSupported()) {
                    filler = new Filler(this, bgColor);
                } else {
                    filler = null;
                }

                machine = new Machine(FillColorImageView.this, reFill, isNewImageStyle, filler);
                machine.prepare();
                machine.setAutoLevel(fillAutoLevel);

                long initAndPreFillTime = System.currentTimeMillis();
                machine.setBlockMap(historyMap);
                machine.setSource(secLevelGridMap, bitmap);
                // Style 2 decodes a colored layer from the file, reusing bitmap's memory when it
                // is mutable. A decode whose width differs from the bitmap is discarded.
                if (imageStyle == 2) {
                    Bitmap coloredBitmap = prepareColoredBitmap(svgFile, bitmap);
                    if (coloredBitmap == null || coloredBitmap.getWidth() == originWidth) {
                        coloredBitmapPar = coloredBitmap;
                    }
                    this.coloredBitmap = coloredBitmapPar;
                }

                Bitmap initEditedLayer = coloredBitmapPar;
                // Same fallback as initMachine. The direct-paint case also turns on alpha so
                // unfilled pixels can show the filler and texture underneath.
                if (initEditedLayer == null) {
                    if (bitmap.isMutable()) {
                        editedBitmap = bitmap;
                        editedBitmap.setHasAlpha(true);
                    } else {
                        bitmap.recycle();
                    }
                }
                if (editedBitmap == null) {
                    editedBitmap = Bitmap.createBitmap(originWidth, originHeight, Bitmap.Config.ARGB_8888);
                }
                machine.setEditedBitmap(editedBitmap, true, -1);
                machine.initEditedLayer(initEditedLayer, assistCenterPosition);

                Logger.info("initAndPreFill takes time : " + (System.currentTimeMillis() - initAndPreFillTime));


                // The machine's center string rebuilds markedCenterMap and prunes historyMap in
                // place. An empty string only logs when a grid map was given.
                String centerString = machine.getCenterMapString();
                if (centerString != null && centerString.length() > 0) {
                    if (markedCenterMap == null) {
                        markedCenterMap = new HashMap<>();
                    }
                    resetCenterFromString(centerString, historyMap, markedCenterMap);
                } else if (secLevelGridMap != null) {
                    Logger.logError("centerMapString calculate failure!");
                }

                machine.setCallbackHandler(machineCallback);

                // Without both maps no fill data is created and the machine is not started here,
                // leaving step, progress and number drawing inactive.
                if (markedCenterMap != null && historyMap != null) {
                    // Example: density 3 gives sizes 12 to 96 px, while density 3.5 gives 21 to
                    // 112 px.
                    if (density <= 3) {
                        numberMinSize = (int) (density * 4);
                        numberMaxSize = (int) (density * 32);
                    } else {
                        numberMinSize = (int) (density * 6);
                        numberMaxSize = (int) (density * 32);
                    }
                    activeModeFillData = new ActiveModeFillData();
                    activeModeFillData.init(markedCenterMap, historyMap, assistCenterPosition);
                    machine.setCenterData(activeModeFillData.getCenterData());
                    machine.start();
                }
            }
        }
    }

    /**
     * 解析 "block,x,y,size|..." 形式的中心点字符串；
     * 没有中心点的 block 会从 blockMap 中移除
     */
    @WorkerThread
    private void resetCenterFromString(String centerString, HashMap<Integer, Set<Integer>> blockMap,
                                       HashMap<Integer, BlockCenter> centerMap) {
        // Rebuilds centerMap from scratch and uses blockMap (color to blocks) to restrict which
        // centers are kept. A block with no parsed center is removed from its color, and a color
        // left empty is dropped.
        centerMap.clear();
        HashMap<Integer, Integer> blockToColor;
        // Inverts blockMap to block to color. If a block is listed under two colors, the one
        // iterated last wins.
        if (blockMap != null) {
            blockToColor = new HashMap<>();
            for (Map.Entry<Integer, Set<Integer>> entry : blockMap.entrySet()) {
                for (Integer blockNo : entry.getValue()) {
                    blockToColor.put(blockNo, entry.getKey());
                }
            }
        } else {
            blockToColor = null;
        }
        // Example: "5,10,20,3|7,1,2,4" with blockMap {2:{5,7,8}} keeps centers 5 and 7, then
        // removes block 8, leaving {2:{5,7}}. Items with fewer than four fields are skipped, and a
        // non-numeric field throws NumberFormatException.
        String[] items = centerString.split("\\|");
        for (String item : items) {
            String[] values = item.split(",");
            if (values != null && values.length >= 4) {
                int blockNo = Integer.valueOf(values[0]);
                // With no blockMap every parsed center is kept. Otherwise only blocks known to
                // some color are kept.
                if (blockToColor == null || blockToColor.get(blockNo) != null) {
                    int x = Integer.valueOf(values[1]);
                    int y = Integer.valueOf(values[2]);
                    int radius = Integer.valueOf(values[3]);
                    BlockCenter center = new BlockCenter(x, y, radius);
                    centerMap.put(blockNo, center);
                }
            }
        }
        // Blocks are removed from blockMap's sets while iterating the separate inverted map, so
        // the iteration itself is unaffected.
        if (blockToColor != null) {
            for (Map.Entry<Integer, Integer> entry : blockToColor.entrySet()) {
                int colorNo = entry.getValue();
                int blockNo = entry.getKey();
                if (centerMap.get(blockNo) == null) {
                    Set<Integer> blocks = blockMap.get(colorNo);
                    blocks.remove(blockNo);
                    if (blocks.size() == 0) {
                        Logger.info("resetCenterFromString remove block : " + colorNo + "!");
                        blockMap.remove(Integer.valueOf(colorNo));
                    }
                }
            }
        }
    }

    public int getCurrentQueueSize() {
        if (machine == null) {
            return 0;
        }
        return machine.getQueueSize();
    }


    /**
     * Delegates to the fill data and returns null before initAndPreFill has created it.
     */
    public Set<Integer> getStepBlocks(int stepCnt, boolean infiniteWithFinished) {
        if (activeModeFillData == null) {
            return null;
        }
        return activeModeFillData.getStepBlocks(stepCnt, infiniteWithFinished);
    }

    /**
     * Returns the zero-based step index shown for a block, or null when there is no fill data, no
     * state for the block, or the index is -1.
     */
    @UiThread
    public Integer getStepNumber(int blockNo) {
        if (activeModeFillData == null) {
            return null;
        }
        ActiveModeFillData.BlockState info = activeModeFillData.getProgress().getNumberMap().get(blockNo);
        if (info == null) {
            return null;
        }
        // -1 marks a block with no step, which drawOverlay also removes.
        if (info.stepIndex == -1) {
            return null;
        }
        return info.stepIndex;
    }

    /**
     * 动画移动到编号为 blockNo 的 block 中心位置，动画期间禁止触摸
     */
    public void animateToBlock(int blockNo, @Nullable GestureEvents.TipAnimationListener listener) {
        // Each missing piece is logged and aborts the move. None of these early returns touch the
        // touch-enabled flag.
        if (activeModeFillData == null) {
            Logger.error("FillColorImageView", "animate to area while data=null");
            return;
        }
        ActiveModeFillData.CenterData infiniteCoinData = activeModeFillData.getCenterData();
        if (infiniteCoinData == null) {
            Logger.error("FillColorImageView", "animate to area while data=null");
            return;
        }
        BlockCenter centerPoint = infiniteCoinData.getCenter(blockNo);
        if (centerPoint == null) {
            Logger.error("FillColorImageView", "animate to area while center=null");
            return;
        }
        int contentPosX = centerPoint.x;
        int contentPosY = centerPoint.y;
        if (!isBaseParamSet()) {
            Logger.error("FillColorImageView", "BAD logic, base param not set");
            return;
        }

        // Block centers are in content pixels. Dividing by the source-to-region factor gives
        // region coordinates. Example: factor 2 turns x 400 into 200.
        float[] transFactor = getSource2regionFactor();
        int regionPosX = (int) ((float) contentPosX / transFactor[0]);
        int regionPosY = (int) ((float) contentPosY / transFactor[1]);
        // The zoom target is 4x, capped by the style limit. File images (max 2) get 2x, and bitmap
        // images (max 8) get 4x.
        float wishTargetScale = Math.min(4.0F, getMaxScale());
        GestureEvents.GestureAction action = animateScaleAndCenter(wishTargetScale, new PointF(regionPosX, regionPosY));
        if (action == null) {
            Logger.error("FillColorImageView", "view not ready");
            return;
        }
        // Touch stays off for the one-second, non-interruptible move. Each of the three listener
        // outcomes turns it back on before forwarding to the caller.
        setEnableTouch(false);
        action
                .withInterruptible(false)
                .withDuration(1000L)
                .withListener(new TipAnimationListener() {
                    @Override
                    public void onFinish() {
                        setEnableTouch(true);
                        if (listener != null) {
                            listener.onFinish();
                        }
                    }

                    @Override
                    public void onInterrupt() {
                        setEnableTouch(true);
                        if (listener != null) {
                            listener.onInterrupt();
                        }
                    }

                    @Override
                    public void onCancel() {
                        setEnableTouch(true);
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }).start();
    }


    /**
     * Draws the texture, then the filler, then the edited bitmap, so transparent pixels in the
     * edited layer reveal what is beneath. Nothing is drawn while the bitmap is missing or
     * recycled.
     */
    @Override
    protected void drawContent(Canvas canvas, final Matrix matrix, Paint paint, boolean fastTransform, float centerPosX, float startPosY) {
        if (editedBitmap == null || editedBitmap.isRecycled()) {
            return;
        }
        // The texture rectangle is in bitmap coordinates under the image matrix, so tiles pan and
        // zoom with the image.
        if (texturePaint != null) {
            textureRect.set(0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
            canvas.save();
            canvas.setMatrix(matrix);
            canvas.drawRect(textureRect, texturePaint);
            canvas.restore();
        }
        if (filler != null) {
            filler.draw(canvas, matrix,  paint, fastTransform, centerPosX, startPosY);
        }
        canvas.drawBitmap(editedBitmap, matrix, paint);
    }

    public Integer getSelectedBlockNo() {
        return selectedBlockNo;
    }

    public Integer getSelectedColor() {
        return selectedColor;
    }

    public int[] getFillCompleteBlocks() {
        if (activeModeFillData == null) {
            return null;
        }
        return activeModeFillData.getProgress().getCompleteBlocks();
    }

    public int getBlockCount() {
        if (activeModeFillData == null) {
            return -1;
        }
        return activeModeFillData.getCenterData().getBlockCount();
    }

    public int getBlockProgress(int blockNo) {
        if (activeModeFillData == null) {
            return -1;
        }
        return activeModeFillData.getProgress().getProgressOf(blockNo);
    }

    /**
     * Stops animations on the old selection's blocks and then highlights each unfilled region of
     * the new one.
     */
    private void switchSelection(Integer oldCenterNo, Integer newCenterNo) {
        stopAnimation(oldCenterNo);
        if (newCenterNo == null) {
            return;
        }
        Set<Integer> blocks = activeModeFillData.getCenterData().getColorBlocks(newCenterNo);
        if (blocks == null) {
            return;
        }
        for (Integer regionNo : blocks) {
            highlightRegion(newCenterNo, regionNo);
        }
    }

    /**
     * Records the request, then switches highlighting only if fill data exists and the block
     * actually changes. Null to null or a repeat of the same block returns without touching
     * selectedColor.
     */
    public void selectBlock(@Nullable Integer blockNo, int color) {
        this.pendingBlockNo = blockNo;
        if (activeModeFillData == null) {
            return;
        }
        // Treats null as a selection, so going from a block to null still stops the old animation
        // while highlighting nothing.
        if (selectedBlockNo == null) {
            if (blockNo == null) {
                return;
            }
        } else {
            if (selectedBlockNo.equals(blockNo)) {
                return;
            }
        }
        Integer oldBlockNo = selectedBlockNo;
        selectedBlockNo = blockNo;
        selectedColor = color;
        switchSelection(oldBlockNo, blockNo);
    }

    /**
     * Draws the animation in image coordinates by applying the matrix. The scale set in
     * setLottieDrawable maps composition size to bitmap size.
     */
    private void drawLottie(Canvas canvas, Matrix matrix, boolean fastTransform, float centerPosX, float startPosY) {
        if (!isBaseParamSet()) {
            return;
        }
        if (lottieDrawable == null) {
            return;
        }
        int rewindCount = canvas.save();
        canvas.setMatrix(matrix);
        lottieDrawable.draw(canvas);
        canvas.restoreToCount(rewindCount);
    }


    /**
     * 绘制数字
     */
    @Override
    protected void drawOverlay(Canvas canvas, Matrix matrix, Paint paint, boolean fastTransform, float centerPosX, float startPosY) {
        // Draws one-based step numbers at block centers in view space, then the Lottie layer on
        // top. Nothing is drawn, not even Lottie, before fill data exists.
        if (activeModeFillData == null) {
            return;
        }
        // With numbers turned off only the animation is drawn.
        if (!numberEnabled) {
            drawLottie(canvas, matrix, fastTransform, centerPosX, startPosY);
            return;
        }
        // MSCALE_X is used as the uniform zoom for sizing numbers.
        matrix.getValues(matrixValues);
        float currentScale = matrixValues[Matrix.MSCALE_X];

        Set<Map.Entry<Integer, ActiveModeFillData.BlockState>> set = activeModeFillData.getProgress().getNumberMap().entrySet();

        for (Iterator<Map.Entry<Integer, ActiveModeFillData.BlockState>> i = set.iterator(); i.hasNext(); ) {
            ActiveModeFillData.BlockState state = i.next().getValue();
            int stepIndex = state.stepIndex;
            // Entries with no step or no center are removed from the shared progress map through
            // the iterator. This drawing pass therefore permanently prunes them.
            if (stepIndex < 0) {
                i.remove();
                continue;
            }
            BlockCenter centerPoint = state.center;
            if (centerPoint == null) {
                i.remove();
                continue;
            }

            float contentPosX = centerPoint.x;
            float contentPosY = centerPoint.y;
            sourcePoint[0] = contentPosX;
            sourcePoint[1] = contentPosY;

            matrix.mapPoints(mappedPoint, sourcePoint);
            // Only the center point is tested, so a number whose center is just on screen may be
            // partly clipped.
            if (mappedPoint[0] < 0
                    || mappedPoint[0] > viewWidth
                    || mappedPoint[1] < 0
                    || mappedPoint[1] > viewHeight) {
                continue;
            }

            //先将字体大小按倍数处理
            int numberSize = (int) (centerPoint.radius * currentScale * 2);
            // Size is the on-screen center diameter. Example: radius 10 at scale 0.5 gives 10. At
            // density 3 the minimum is 12, so 10 is bumped to 15 and drawn. At density 3.5
            // (minimum 21) there is no bump and 10 is skipped.
            if (numberSize <= numberMinSize && density <= 3) {
                numberSize = numberSize + 5;
            }
            if (numberSize <= numberMinSize) {
                continue;
            }

            //再处理上下限
            if (numberSize > numberMaxSize) {
                numberSize = numberMaxSize;
            }

            //居中
            int textWidth;

            // Width is measured from a fixed sample: "9" for displayed numbers 1 to 9, and "99"
            // for 10 and up, including three-digit numbers.
            if (stepIndex < 9) {
                numberPaint.setTextSize(numberSize);
                textWidth = (int) numberPaint.measureText("9");
            } else {
                numberPaint.setTextSize(numberSize);
                textWidth = (int) numberPaint.measureText("99");
            }

            String numberToBePainted = String.valueOf(stepIndex + 1);
            // The integer halves center the text horizontally and place its baseline half a text
            // size below the center point.
            canvas.drawText(numberToBePainted, mappedPoint[0] - textWidth / 2, mappedPoint[1] + numberSize / 2, numberPaint);

        }
        // Drawn after the numbers so the animation sits on top of them.
        drawLottie(canvas, matrix, fastTransform, centerPosX, startPosY);
    }

    /**
     * Releases and nulls the machine under the lock, so methods that check for a machine become
     * no-ops afterward, then releases the long-press helper.
     */
    public void destroy() {
        synchronized (lock) {
            if (machine != null) {
                machine.release();
                machine = null;
            }
        }
        colorDrawChangeNotify = null;

        if (longPressHelper != null) {
            longPressHelper.release();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public void setEnableTouch(boolean enableTouch) {
        this.touchEnabled = enableTouch;
    }

    //pass in a listener to notify the color by num status and progress used
    private ColorByNumListener colorByNumListener;

    public void setColorByNumListener(ColorByNumListener colorByNumListener) {
        this.colorByNumListener = colorByNumListener;
    }

    /**
     * Runs under the lock so destroy cannot null the machine between the check and the execute.
     * The action does not count as a user fill.
     */
    public void fillRegion(FillRegion region, int realColor, int pixelColor) {
        synchronized (lock) {
            if (region == null || machine == null) {
                return;
            }
            ColorFillRegionAction action = new ColorFillRegionAction();
            action.region = region;
            action.realColor = realColor;
            action.pixelColor = pixelColor;
            executeAction(action, false);
        }
    }

    public Machine getMachine() {
        return machine;
    }

    /**
     * xy 为当前编辑图中的点
     */
    public void animateToPoint(int targetPosX, int targetPosY, float zoom) {
        if (!isBaseParamSet()) {
            Logger.error("FillColorImageView", "BAD logic, base param not set");
            return;
        }

        // Target x and y are in edited-bitmap pixels, converted to region coordinates as in
        // animateToBlock.
        float[] transFactor = getSource2regionFactor();
        int regionPosX = (int) ((float) targetPosX / transFactor[0]);
        int regionPosY = (int) ((float) targetPosY / transFactor[1]);
        // Zoom is relative to the window's minimum scale. Example: zoom 2 with minimum 0.5 targets
        // 1.0.
        float minScale = getMinScaleForWindow();
        GestureAction action = animateScaleAndCenter(minScale * zoom,
                new PointF(regionPosX, regionPosY));
        if (action == null) {
            Logger.error("FillColorImageView", "view not ready");
            return;
        }
        // This method does not turn touch off. All three listener outcomes turn it on, undoing any
        // earlier setEnableTouch(false).
        action
                .withInterruptible(false)
                .withDuration(400L)
                .withListener(new GestureEvents.TipAnimationListener() {
                    @Override
                    public void onFinish() {
                        setEnableTouch(true);
                    }

                    @Override
                    public void onInterrupt() {
                        setEnableTouch(true);
                    }

                    @Override
                    public void onCancel() {
                        setEnableTouch(true);
                    }
                }).start();
    }

    /**
     * Queues a scan of the pixel and returns true whenever a machine exists. The outcome arrives
     * later as MSG_SCAN_FOUND or MSG_SCAN_NONE.
     */
    public boolean scanAt(int posX, int posY) {
        if (machine == null) {
            return false;
        }
        ScanAction action = new ScanAction();
        action.x = posX;
        action.y = posY;
        machine.execute(action);
        return true;
    }

    /**
     * Queues a fill of the selected block at bitmap pixel (x, y). colorByNumListener must be set,
     * since it is called without a null check.
     */
    public boolean fillAt(int posX, int posY) {
        // With no selection, the listener is told and nothing is queued.
        if (selectedBlockNo == null) {
            colorByNumListener.onNoColorSelected();
            return false;
        }
        ColorFillAction action = new ColorFillAction();
        action.blockNo = selectedBlockNo;
        action.color = selectedColor;
        action.x = posX;
        action.y = posY;
        // The current zoom travels with the action along with the point and color.
        action.scale = getScale();
        if (machine != null) {
            // A busy machine only blocks the fill if the listener returns true. Otherwise the
            // action is still queued behind the work in progress.
            if (!machine.isIdle()) {
                Logger.warn("FillColorImageView", "try fill color when mMachine is busy");
                if (colorByNumListener.onMachineBusy()) {
                    return false;
                }
            }
            colorByNumListener.onFillStart();
            // Marked as a user action so colorDrawChangeNotify is informed before execution.
            executeAction(action, true);
            return true;
        }

        return false;
    }

    /**
     * Queues a 600 ms mode-2 cloak that replaces specialColor with newColor using the default
     * gray. It returns false only when there is no machine.
     */
    public boolean replaceColor(int specialColor, int newColor) {
        CloakAction action = new CloakAction();
        action.newColor = newColor;
        action.cloakColor = defaultColor;
        action.duration = 600L;
        action.specialColor = specialColor;
        action.mode = 2;
        if (machine != null) {
            machine.execute(action);
            return true;
        }
        return false;
    }

    /**
     * Common path for internal actions. Null machine or null action is ignored, and only user
     * actions notify colorDrawChangeNotify.
     */
    private void executeAction(Action action, boolean fromUser) {
        if (machine == null) {
            return;
        }
        if (action == null) {
            return;
        }
        if (fromUser && null != colorDrawChangeNotify) {
            colorDrawChangeNotify.onColorDrawProgressChanged();
        }
        machine.execute(action);

    }

    /**
     * Stores the rectangle and requests a redraw from any thread.
     */
    public void setViewport(int left, int top, int right, int bottom) {
        viewportRect.set(left, top, right, bottom);
        postInvalidate();
    }

    // 高亮选中颜色中尚未填充的区域
    private void highlightRegion(int blockNo, int regionNo) {
        // Regions already filled are not highlighted, so selecting a color only flashes what
        // remains to be done.
        boolean colored = activeModeFillData.getProgress().isFilled(blockNo, regionNo);
        if (colored) {
            return;
        }
        HighlightAction action = new HighlightAction();
        action.color = defaultColor;
        action.regionNo = regionNo;
        executeAction(action, false);

    }

    private void stopAnimation(Integer oldCenterNo) {
        if (machine == null) {
            return;
        }
        if (oldCenterNo == null) {
            return;
        }
        // The blocks to stop come from the progress record of the previous selection.
        Set<Integer> blockNos = activeModeFillData.getProgress().getBlocksOf(oldCenterNo);
        StopAnimationAction action = new StopAnimationAction();
        action.blocks = blockNos;
        executeAction(action, false);

    }

    public void executeCustomAction(MachineAction action) {
        if (machine != null) {
            machine.execute(action);
        }
    }

    /**
     * Returns the initialized flag, which only initMachine sets. The Handler drops every result
     * except the release notice while it is true.
     */
    private boolean isMessageBlocked() {
        return initialized;
    }

    private void onColorUsed(boolean usedColor, int blockNo) {
        if (colorByNumListener != null) {
            colorByNumListener.onColorUsed(usedColor, blockNo);
        }
    }

    public void setOnFillFirstAreaCallback(Runnable onFillFirstAreaCallback) {
        this.firstAreaCallback = onFillFirstAreaCallback;
    }

    public void setHintAnimEndCallback(Runnable hintAnimEndCallback) {
        this.hintAnimEndCallback = hintAnimEndCallback;
    }

    private Runnable firstAreaCallback;

    private void runFirstAreaCallback() {
        if (firstAreaCallback != null) {
            firstAreaCallback.run();
        }
    }

    private void runHintAnimEndCallback() {
        if (hintAnimEndCallback != null) {
            hintAnimEndCallback.run();
        }
    }

    private void onFillWrong(int specialColor, int blockNo) {
        Logger.debug("FillColorImageView", "fill wrong callback");
        colorByNumListener.onFillWrong(specialColor, blockNo);
    }


    private Runnable programReleaseCallback;

    public void setProgramReleaseCallback(Runnable programReleaseCallback) {
        this.programReleaseCallback = programReleaseCallback;
    }

    /**
     * Called for MSG_RELEASED regardless of the message block.
     */
    public void onFillDoneHandler() {
        if (programReleaseCallback != null) {
            programReleaseCallback.run();
        }
    }

    private Runnable sizeChangeCallback;

    public void setOnSizeChangeListener(Runnable sizeChangeListener) {
        this.sizeChangeCallback = sizeChangeListener;
    }

    /**
     * In multi-window mode this rescales the minimum zoom and Y position by the height change. On
     * leaving multi-window it restores center-inside scaling. The size callback runs in every
     * case.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            // Skips adjustment until the base class is ready and the view is attached.
            if (!isReadyForResize()) {
                return;
            }

            if (!ViewCompat.isAttachedToWindow(this)) {
                return;
            }
            // The context is cast to Activity without the instanceof check used in
            // onMultiWindowCheck.
            boolean currentWindowMode = ((Activity) getContext()).isInMultiWindowMode();
            if (currentWindowMode) {
                setMinimumScaleType(SCALE_TYPE_CUSTOM);
                // Example: height going from 1000 to 500 gives 0.5, halving the minimum scale and
                // the Y offset.
                float ratio = (float) h / oldh;
                setMinScale(getMinScale() * ratio);

                setY(getY() * ratio);
                refreshScale();
            } else if (inMultiWindow) {
                setMinimumScaleType(SCALE_TYPE_CENTER_INSIDE);
                setMinScale(getMinScaleForWindow());
                refreshScale();
            }
            inMultiWindow = currentWindowMode;

        }

        // Runs even below API 24 and even when the resize steps above returned early.
        if (sizeChangeCallback != null) {
            sizeChangeCallback.run();
        }
    }

    /**
     * Records a filled region for a color, notifies per block, and marks the color finished when
     * the filled count reaches its total. fill data and colorByNumListener must exist here.
     */
    public void onFillDone(int colorNo, int regionNo, Object obj) {
        Logger.debug("FillColorImageView", "fill done callback:," + colorNo + "," + regionNo);
        Set<Integer> filled = activeModeFillData.getProgress().getFilledBlocks(colorNo);
        // A color with no progress set is ignored, so the listeners are not called.
        if (filled == null) {
            return;
        }
        // A repeated region leaves the set size unchanged, but every callback below still fires.
        filled.add(regionNo);
        activeModeFillData.getProgress().markBlockFilled(regionNo);
        if (fillColorCallback != null) {
            fillColorCallback.run();
        }
        int total = activeModeFillData.getCenterData().getColorBlockCount(colorNo);
        int size = filled.size();
        colorByNumListener.onBlockFilled(colorNo, size, total, regionNo);
        // Completion is reported on the exact match of filled and total. Example: total 3 is
        // reported when the third distinct region arrives.
        if (total == size) {
            activeModeFillData.getProgress().markColorFinished(colorNo);
            colorByNumListener.onColorComplete(activeModeFillData.getProgress().getFinishedColorCount(),
                    activeModeFillData.getCenterData().getBlockCount());
        }
    }

    /**
     * Decodes the colored layer from file bytes starting at the offset the machine reports. It
     * returns null without a machine, a file or data, so it must run after the machine exists.
     */
    @AnyThread
    public Bitmap prepareColoredBitmap(File file, Bitmap reUsedBitmap) {
        if (machine != null) {
            if (file.exists()) {
                byte[] fileData = FileUtils.readBytes(file);
                if (fileData != null) {
                    BitmapFactory.Options opt = new BitmapFactory.Options();
                    opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // A mutable reUsedBitmap lets the decode land in its memory, so the result can
                    // be that same bitmap.
                    if (reUsedBitmap != null && reUsedBitmap.isMutable()) {
                        opt.inBitmap = reUsedBitmap;
                    }
                    // The offset and remaining length select the bitmap payload within the file
                    // data.
                    int offset = machine.getDataOffset(fileData, fileData.length);
                    Bitmap coloredBitmap = null;
                    try {
                        coloredBitmap = BitmapFactory.decodeByteArray(fileData, offset, fileData.length - offset, opt);
                    } catch (IllegalArgumentException ex) {
                        // If reuse is rejected with IllegalArgumentException, the decode is
                        // retried into a new bitmap. Without reuse the failure leaves the result
                        // null.
                        if (opt.inBitmap != null) {
                            Logger.logError("prepareColoredBitmap error : " + ex.toString());
                            coloredBitmap = BitmapFactory.decodeByteArray(fileData, offset, fileData.length - offset);
                        }
                    }

                    TraceLog.log("[draw] coloredBitmap = " + coloredBitmap + ", reUseBitmap = " + reUsedBitmap);
                    return coloredBitmap;
                }
            }
        }
        return null;
    }

    /**
     * Receives the transformed coordinates from onFillSuccess.
     */
    public interface FillSuccessCallback {
        void onFillSuccess(Object obj);
    }

    public interface ColorDrawChangeNotify {
        void onColorDrawProgressChanged();
    }

    @UiThread
    public interface ColorLongClickListener {
        void onColorLongClicked(int x, int y, boolean scanned);
    }

    /**
     * Returns a block's center mapped through the display matrix into view coordinates. It returns
     * null when the block has no state or no matrix is set. Fill data must exist.
     */
    public float[] getBlockPosition(int blockNo) {
        ActiveModeFillData.BlockState state = activeModeFillData.getProgress().getNumberMap().get(blockNo);
        if (state == null) {
            return null;
        }
        BlockCenter center = state.center;

        float[] src = {center.x, center.y};
        float[] targetDes = new float[2];
        if (this.displayMatrix == null) {
            return null;
        }
        displayMatrix.mapPoints(targetDes, src);
        return targetDes;
    }

    private FillSuccessCallback fillSuccessCallback;

    public void setFillSuccessCallback(FillSuccessCallback callback) {
        this.fillSuccessCallback = callback;
    }

    /**
     * Only a float[] payload is forwarded. transformPoints rewrites it in place before the
     * callback sees it, and bx and by are not used.
     */
    public void onFillSuccess(int bx, int by, Object obj) {
        if (fillSuccessCallback != null && obj instanceof float[]) {
            float[] result = (float[]) obj;
            transformPoints(result);
            fillSuccessCallback.onFillSuccess(result);
        }
    }
}
