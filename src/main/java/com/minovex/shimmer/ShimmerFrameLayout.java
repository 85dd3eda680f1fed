/*
 * Lays an animated highlight band over its children. startShimmer runs an endless linear
 * ValueAnimator from 0 to 1 whose updates store progress and invalidate. dispatchDraw draws the
 * children, then, while the animator exists, paints the band where progress puts it. The
 * animator's presence is the started state: attach starts it when autoStart is set, detach stops
 * it, and setShimmer restarts it with the new settings.
 */
package com.minovex.shimmer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

/**
 * A FrameLayout that draws a shimmer over its children: a band of the highlight colour sweeping
 * across, over and over, while started. The settings come from setShimmer; without them a soft
 * white band is used.
 */
public class ShimmerFrameLayout extends FrameLayout {

    /**
     * Reused on every frame; dispatchDraw resets its shader and colour each time.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Scratch rectangle for the children's bounds, reused so no frame allocates one.
     */
    private final Rect clip = new Rect();
    private Shimmer shimmer = new Shimmer();
    private ValueAnimator animator;
    /**
     * Last animated value, from 0 to 1, read by dispatchDraw.
     */
    private float progress;

    public ShimmerFrameLayout(Context context) {
        this(context, null);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Uses the given settings. A running shimmer restarts with them; a stopped one starts when
     * they ask for auto start and the layout is attached.
     */
    public void setShimmer(Shimmer shimmer) {
        // Read before stopShimmer, which clears the animator.
        boolean wasStarted = isShimmerStarted();
        stopShimmer();
        // null falls back to the default settings.
        this.shimmer = shimmer != null ? shimmer : new Shimmer();
        if (wasStarted || (this.shimmer.autoStart && isAttachedToWindow())) {
            startShimmer();
        }
        invalidate();
    }

    public void startShimmer() {
        // A second start is ignored, so a running sweep keeps its place and duration.
        if (isShimmerStarted()) {
            return;
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(shimmer.duration);
        // Runs until stopShimmer or detach cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopShimmer() {
        if (animator != null) {
            // cancel stops further updates; dropping the reference is what makes isShimmerStarted
            // false.
            animator.cancel();
            animator = null;
        }
        // Redraws so the band goes at once.
        invalidate();
    }

    public boolean isShimmerStarted() {
        return animator != null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (shimmer.autoStart) {
            startShimmer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it doesn't keep redrawing a view that is off screen.
        stopShimmer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Nothing to draw while stopped or before layout gives the view a size.
        if (!isShimmerStarted() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Saved so the clip below is undone by restoreToCount at the end.
        int save = canvas.save();
        // With no visible child the bounds are empty, no clip is set and the whole view is used.
        if (shimmer.clipToChildren && childrenBounds(clip)) {
            canvas.clipRect(clip);
        }
        int color = shimmer.highlightColor;
        if (shimmer.baseAlpha > 0f) {
            paint.setShader(null);
            // The highlight's colour with alpha baseAlpha times 255, rounded: 0.5 gives 128.
            paint.setColor(Color.argb(Math.round(shimmer.baseAlpha * 255),
                    Color.red(color), Color.green(color), Color.blue(color)));
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        boolean horizontal = shimmer.direction == Shimmer.DIRECTION_LEFT_TO_RIGHT
                || shimmer.direction == Shimmer.DIRECTION_RIGHT_TO_LEFT;
        boolean reverse = shimmer.direction == Shimmer.DIRECTION_RIGHT_TO_LEFT
                || shimmer.direction == Shimmer.DIRECTION_BOTTOM_TO_TOP;
        // Example: width 200 and bandRatio 0.5 give a band of 100. Progress 0 puts it from -100 to
        // 0 and progress 1 from 200 to 300, so at the start and end of a sweep it is fully outside
        // the view.
        float length = horizontal ? getWidth() : getHeight();
        float band = length * shimmer.bandRatio;
        // The band enters fully outside one edge and leaves fully outside the other.
        float p = reverse ? 1f - progress : progress;
        float start = -band + p * (length + band);
        float end = start + band;
        // The highlight with alpha 0, so the band fades to nothing at both its edges.
        int clear = color & 0x00ffffff;
        Shader shader = horizontal
                ? new LinearGradient(start, 0, end, 0, new int[]{clear, color, clear}, null,
                Shader.TileMode.CLAMP)
                : new LinearGradient(0, start, 0, end, new int[]{clear, color, clear}, null,
                Shader.TileMode.CLAMP);
        // An opaque paint colour keeps the shader's alphas unchanged; the base layer may have left
        // a translucent colour here.
        paint.setColor(Color.WHITE);
        paint.setShader(shader);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        // Cleared so the next frame starts from a plain paint.
        paint.setShader(null);
        canvas.restoreToCount(save);
    }

    private boolean childrenBounds(Rect out) {
        // Union of the visible children's edges in this layout's coordinates; invisible and gone
        // children are left out.
        out.setEmpty();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == VISIBLE) {
                out.union(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
            }
        }
        return !out.isEmpty();
    }
}
