/*
 * Connects a fill canvas (FillColorImageView) with a palette list (ColorSelectionView) and relays
 * their events to an optional Callback2. bindImage installs the canvas load and touch listeners.
 * setupColorView builds one ColorRegion per numbered region, wires palette clicks and the canvas
 * fill listener, and selects the first color after two seconds. Every selection goes through
 * selectBlock, which clears the state recorder, updates the canvas, caches lastSelection and
 * records the pair. When a region's fill completes, selection moves to a neighbouring palette
 * item, and palette touch stays disabled until posted runnables re-enable it. The toaster is
 * assigned in bindImage and used by the click and hint paths, so bindImage has to run before them.
 */
package com.minovex.business.color.draw.hint;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.airbnb.lottie.LottieDrawable;
import com.debug.log.Logger;
import com.minovex.App;
import com.minovex.abtest.ABTestManager;
import com.minovex.analyze.PbnAnalyze;
import com.minovex.data.image.model.ImageData;
import com.minovex.data.image.model.NumberedRegion;
import com.minovex.business.color.files.ArtifactFiles;
import com.minovex.business.color.feature.ColorFeatureGate;
import com.minovex.business.color.draw.recorder.StateRecorder;
import com.minovex.business.color.draw.lottie.LottieAnimationHelper;
import com.minovex.business.color.draw.touchparticle.ParticleBigViewEffect;
import com.minovex.business.color.draw.touchparticle.ParticleEffect;
import com.minovex.business.color.widget.ColorClickListener;
import com.minovex.business.color.widget.ColorDiskEffectFlags;
import com.minovex.business.color.widget.ColorItemAnimator;
import com.minovex.business.color.widget.ColorRegion;
import com.minovex.business.color.widget.ColorSelectionHolder;
import com.minovex.business.color.widget.ColorSelectionView;
import com.minovex.color.fill.ColorByNumListener;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.data.model.source.ColorFillData;
import com.minovex.color.fill.view.gestures.GestureEvents;
import com.minovex.color.fill.view.gestures.event.TouchEvent;
import com.minovex.data.userdate.UserDateManager;
import com.minovex.library.base.MemoryInfo;
import com.minovex.ui.toast.ToastDisplayer;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ColorViewMediator{

    /**
     * Parent layout; its context builds the hint popup, and it is handed to StateRecorder.create.
     */
    private final RelativeLayout container;
    private final FillColorImageView imageView;
    private final ColorSelectionView selectionView;
    /**
     * Main-thread handler for every deferred step: first selection after 2000 ms, particles after
     * 300 ms, touch unlocks and scrolls on a later turn.
     */
    private final Handler handler;
    /**
     * Null until initPaintManager runs, so every use checks for null.
     */
    private ColorFeatureGate paintManager;
    private LottieAnimationHelper animationHelper;
    private StateRecorder stateRecorder;
    private ToastDisplayer toaster;
    /**
     * Baseline scale, captured when the load succeeds and replaced by the minimum scale on size
     * changes; refocusView and onScaleChanged read it.
     */
    private float scale;
    private PointF center;
    /**
     * Set true on both load success and load error, so it means loading has finished, not that it
     * worked.
     */
    private boolean imageLoaded;
    /**
     * Two-element {blockNo, hexColor} array, overwritten in place by selectBlock and set to null
     * by clearSelection.
     */
    private int[] lastSelection;
    /**
     * Snapshot taken once in setupColorView from the size of the canvas's executed-task list.
     */
    private int executedTaskCount;
    @Nullable
    private HintPopupController colorSwitcher;

    @Nullable
    private ParticleEffect touchParticleEffect;

    /**
     * Changed only through setTouchLocked; other paths toggle palette touch directly and leave
     * this flag as it was.
     */
    private boolean touchLocked;
    private Callback2 callback;

    /**
     * Canvas fill listener, installed on the image view in setupColorView.
     */
    private ColorByNumListener colorByNumListener=new ColorByNumListener() {
    
        @Override
        public void lockTouch() {
            // Palette touch stays off until onRegionProgress or onFillEnd turns it back on.
            setTouchLocked(true);
        }
    
        @Override
        public void onIdle() {
        
        }
    
        // idx is a palette index, looked up with getPairAt. When a region becomes full, it leaves
        // the palette and the selection moves to a neighbour. That neighbour is the previous item if
        // the region is the palette's last one (containsItem), otherwise the next one.
        @Override
        public void onRegionProgress(int idx, int filledCount, int totalCount, int hexColor) {
            // Each progress report re-enables palette touch first; the completed-region branch
            // then turns it off again while the selection moves.
            setTouchLocked(false);
            Pair<ColorRegion, Integer> pair = selectionView.getAdapter().getPairAt(idx);
            if (pair == null) {
                Logger.e(TAG, "display item not found, block=" + idx);
                return;
            }
            assert pair.second != null;
            assert pair.first != null;
            int position = pair.second;
            ColorRegion region = pair.first;
            // The counts go into the palette model so the next adapter bind shows the new
            // progress.
            region.totalCount = totalCount;
            region.filledCount = filledCount;
            // A completed region takes the removal path, for example 12 of 12 filled; 5 of 12
            // takes the else branch, which keeps the item locked.
            if (filledCount == totalCount) {
                String label = "TryRemove " + region.paletteIndex;
                region.locked = false;
                // The completed color is deselected on the canvas and lastSelection is cleared;
                // the selectBlock call below then picks the neighbour.
                clearSelection();
                selectionView.setEnableTouch(false);
                // When the item is off screen, no removal animation can be seen, so the item is
                // updated at once and the neighbour is selected without animation.
                if (!selectionView.isPositionVisible(position)) {
                    DebugLog.log(label + " not inscreen ");
                    selectionView.setEnableTouch(false);
                    region.disabled = false;
                    region.animating = true;
                    Pair<ColorRegion, Integer> nextDisplay;
                    // When the adapter no longer holds the region, the item after its paletteIndex
                    // is taken; otherwise the item before it.
                    if (!selectionView.getAdapter().containsItem(region)) {
                        nextDisplay = selectionView.getAdapter().getPairAfter(region.paletteIndex);
                    } else {
                        nextDisplay = selectionView.getAdapter().getPairBefore(region.paletteIndex);
                    }
                    if (nextDisplay == null) {
                        DebugLog.log(label + "next pair = null");
                        Logger.info(TAG, "next display item not found");
                        // With no neighbour the selection stays cleared and only the finished item
                        // is refreshed.
                        selectionView.getAdapter().updateItem(region, position);
                    } else {
                        assert nextDisplay.first != null;
                        assert nextDisplay.second != null;
                        ColorRegion destRegion = nextDisplay.first;
                        int destColor = Color.parseColor(destRegion.hexColor);
                        // selectBlock moves the canvas selection and records it, while
                        // setItemSelected and notifyItemChanged update the neighbour's highlight
                        // in the list.
                        selectBlock(destRegion.paletteIndex, destColor);
                        selectionView.setItemSelected(destRegion.paletteIndex);
                        selectionView.getAdapter().notifyItemChanged(nextDisplay.second);
                        selectionView.getAdapter().updateItem(region, position);
                    }
                    // Touch comes back on a later handler turn, after the adapter updates above
                    // have been queued.
                    handler.post(this::unlockTouch);
                } else {
                    DebugLog.log(label + " in screen ");
                    // The on-screen item is disabled and marked animating; the listener below
                    // reacts to its removal animation, and onColorRemoved runs only after that
                    // animation ends or is cancelled.
                    region.disabled = true;
                    region.animating = true;
                    region.listener = new ColorRegion.RegionActionListener() {
                    
                        @Override
                        public void onRegionStart(ColorRegion r, ColorSelectionHolder holder, int updateIndex) {
                            DebugLog.log(label + " onAnimStart " + updateIndex);
                            selectionView.setEnableTouch(false);
                            View item = holder.itemView;
                            // Particle origin is the item's horizontal centre and one third of its
                            // height, raised by the dimen. For example left 100, width 60, top 20,
                            // height 90, dy 12 gives x = 130 and y = 20 - 12 + 30 = 38.
                            int translateDy = selectionView.getResources().getDimensionPixelSize(R.dimen.cs_remove_translate_dy12);
                            int color = holder.getColor();
                            int eventX = item.getLeft() + item.getWidth() / 2;
                            int eventY = item.getTop() - translateDy + item.getHeight() / 3;
                            // Only the callback with updateIndex 1 emits particles, delayed 300
                            // ms, and only when the particle effect exists.
                            if (updateIndex == 1) {
                                if (touchParticleEffect != null) {
                                    handler.postDelayed(() -> emitParticle(eventX, eventY, color), 300);
                                }
                            }
                        }
                    
                        private void emitParticle(int eventX, int eventY, int color) {
                            sendTouchParticle(eventX, eventY, color);
                        }
                    
                        @Override
                        public void onRegionEnd(ColorRegion r, ColorSelectionHolder holder, int updateIndex) {
                            DebugLog.log(label + " onAnimEnd ");
                            // Posting to the RecyclerView delays the adapter change and the
                            // neighbour scroll until the animator callback has returned; end and
                            // cancel are handled the same way.
                            selectionView.getRecyclerView().post(new Runnable() {
                            
                            
                                @Override
                                public void run() {
                                    onColorRemoved(r, updateIndex);
                                    selectionView.setEnableTouch(true);
                                }
                            });
                        }
                    
                        @Override
                        public void onRegionCancel(ColorRegion r, ColorSelectionHolder holder, int updateIndex) {
                            DebugLog.log(label + " onAnimCancel ");
                            selectionView.getRecyclerView().post(new Runnable() {
                            
                            
                                @Override
                                public void run() {
                                    onColorRemoved(r, updateIndex);
                                    selectionView.setEnableTouch(true);
                                }
                            });
                        }
                    };
                    // Same neighbour rule as the off-screen branch: the item after when the region
                    // is gone from the adapter, otherwise the item before.
                    Pair<ColorRegion, Integer> nextDisplay;
                    if (!selectionView.getAdapter().containsItem(region)) {
                        nextDisplay = selectionView.getAdapter().getPairAfter(region.paletteIndex);
                    } else {
                        nextDisplay = selectionView.getAdapter().getPairBefore(region.paletteIndex);
                    }
                    if (nextDisplay == null) {
                        DebugLog.log(label + "next pair = null");
                        Logger.info(TAG, "next display item not found");
                        // With no neighbour the list is fully refreshed, and the return skips the
                        // callback, recorder and animation notifications at the end of this
                        // method.
                        selectionView.getAdapter().notifyDataSetChanged();
                        return;
                    }
                    assert nextDisplay.first != null;
                    assert nextDisplay.second != null;
                    ColorRegion destRegion = nextDisplay.first;
                    int destColor = Color.parseColor(destRegion.hexColor);
                    selectBlock(destRegion.paletteIndex, destColor);
                    selectionView.setItemSelected(destRegion.paletteIndex);
                    // The finished item is refreshed now so its animation starts; the neighbour's
                    // refresh is posted so it lands on a later frame.
                    selectionView.getAdapter().notifyItemChanged(pair.second);
                    selectionView.getRecyclerView().post(new Runnable() {
                    
                        @Override
                        public void run() {
                            selectionView.getAdapter().notifyItemChanged(nextDisplay.second);
                        }
                    });
                }
            } else {
                // A partial fill keeps the item enabled and locked.
                region.disabled = false;
                region.locked = true;
                selectionView.getAdapter().notifyItemChanged(pair.second);
            }
            // Reached on every progress report except the on-screen completion that finds no
            // neighbour.
            if (callback != null) {
                callback.onFillProgress(idx, filledCount, totalCount);
            }
            if (stateRecorder != null) {
                // The recorder is told whether this report finished the region.
                stateRecorder.onBlockDone(filledCount == totalCount);
            }
            if (animationHelper != null) {
                // The Lottie helper is advanced with the color of each progress report.
                animationHelper.playFrom(hexColor);
            }
        }
    
    
        // Posted from the off-screen completion branch to re-enable palette touch after the
        // adapter updates.
        public void unlockTouch() {
            selectionView.setEnableTouch(true);
        }
    
        @Override
        public void onFillStart(int blockIdx, int hexColor) {
            if (paintManager != null) {
                paintManager.beginPaint();
            }
            if (paintManager != null) {
                paintManager.endPaint();
            }
            if (callback != null) {
                callback.onFillStart(blockIdx, hexColor);
            }
        }
    
        @Override
        public void onFillEnd(int blockIdx, int hexColor) {
            // The end of a fill re-enables palette touch, which lockTouch had disabled.
            setTouchLocked(false);
            if (callback != null) {
                callback.onFillEnd(blockIdx, hexColor);
            }
        }
    
        @Override
        public void onColorSelected(boolean fromUser, int hexcolor) {
            // Only user-originated selections are handled; others are ignored.
            if (fromUser) {
                Integer oldIdx = imageView.getSelectedBlockNo();
                // The value passed as hexcolor is used as a block index and must lie in [0,
                // blockCount); with 20 blocks, 20 or -1 is dropped.
                Integer idxObj = hexcolor >= 0 && hexcolor < imageView.getBlockCount() ? hexcolor : null;
                if (idxObj == null) {
                    return;
                }
                final int idx = idxObj;
                // Picking the block that is already selected does nothing.
                if (oldIdx != null && oldIdx == idx) {
                    return;
                }
                // More than 50 queued fill tasks shows a busy toast and rejects the pick; exactly
                // 50 still goes through.
                if (imageView.getCurrentQueueSize() > 50) {
                    toaster.show(App.getInstance().getString(R.string.pbn_err_msg_too_busy));
                    return;
                }
                // The palette highlight changes first, then the item's position is looked up for
                // the canvas selection and the scroll.
                selectionView.setItemSelected(idx);
                selectionView.getAdapter().notifyDataSetChanged();
                Pair<ColorRegion, Integer> pair = selectionView.getAdapter().getPairAt(idx);
                if (pair == null) {
                    Logger.info(TAG, "position item not found pos=" + idx);
                    return;
                }
                assert pair.first != null;
                assert pair.second != null;
                ColorRegion region = pair.first;
                selectBlock(idx, Color.parseColor(region.hexColor));
                // The chosen item is scrolled to the centre of the palette.
                selectionView.smoothScrollToCenter(pair.second);
                if (paintManager != null) {
                    paintManager.beginPaint();
                }
                if (callback != null) {
                    callback.onColorSelected(pair.second, region);
                }
            }
        }
    
        @Override
        public boolean isLocked() {
            // The listener always reports itself unlocked.
            return false;
        }
    };
    private final boolean initialized = true;
    /**
     * Static, so it is shared by every instance: after one long press, later setups in the same
     * process skip installing the long-press listener.
     */
    private static boolean longClickDisabled = false;
    private static final String TAG = "ColorViewMediator";
    /**
     * Package-private batch size, applied to the paint manager in resume; it defaults to 0.
     */
    int taskBatchSize = 0;

    public ColorViewMediator(RelativeLayout container, FillColorImageView imageView, ColorSelectionView selectionView, Handler handler) {
        this.container = container;
        this.imageView = imageView;
        this.selectionView = selectionView;
        this.handler = handler;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public float getScale() {
        return scale;
    }

    public PointF getCenter() {
        return center;
    }

    /**
     * Creates the gate only once, and later calls keep the existing instance.
     */
    public void initPaintManager(Context context) {
        if (paintManager == null) {
            paintManager = ColorFeatureGate.create(context);
        }
    }

    /**
     * Returns null when setupColorView was given no animation helper.
     */
    public int[] getAnimationFrames() {
        if (animationHelper == null) {
            return null;
        }
        return animationHelper.getFrames();
    }

    public void setCallback(Callback2 callback) {
        this.callback = callback;
    }

    /**
     * Returns a copy so callers cannot change the cached pair; null when nothing is selected.
     */
    public int[] getLastSelection() {
        if (lastSelection == null) {
            return null;
        }
        return new int[]{
                lastSelection[0],
                lastSelection[1]};
    }

    /**
     * The recorder is cleared before the new pair is recorded, so it only ever holds the latest
     * selection; without a recorder, only the canvas and the cache are updated.
     */
    public void selectBlock(int blockNo, int hexColor) {
        clearRecorder();
        imageView.selectBlock(blockNo, hexColor);
        if (lastSelection == null) {
            lastSelection = new int[]{blockNo, hexColor};
        } else {
            lastSelection[0] = blockNo;
            lastSelection[1] = hexColor;
        }
        notifyBlockFilled(blockNo, hexColor);
    }

    /**
     * The pair is recorded, and onBlockSelected fires only when a recorder exists, which
     * setupColorView creates.
     */
    private void notifyBlockFilled(int blockNo, int hexColor) {
        if (stateRecorder != null) {
            stateRecorder.record(blockNo, hexColor);
            if (callback != null) {
                callback.onBlockSelected(blockNo);
            }
        }
    }

    private void clearRecorder() {
        if (stateRecorder != null) {
            stateRecorder.clear();
        }
    }

    public void clearSelection() {
        // A null block number removes the canvas selection.
        imageView.selectBlock(null, 0);
        lastSelection = null;
    }

    /**
     * Restores the view to the scale and centre captured at load; a null action or an exception
     * from execute is logged and ignored.
     */
    public void refocusView() {
        GestureEvents.ImageGestureAction action = imageView.findGestureAction(scale, center);
        if (action == null) {
            Logger.e(TAG, "view not ready");
            return;
        }
        try {
            action.execute();
        } catch (Exception e) {
            Logger.e(TAG, "view not ready:", e.getMessage());
        }
    }

    /**
     * Shows a toast with the reason for refusing: no color picked, or the selected block has
     * nothing left. It needs the toaster from bindImage.
     */
    public boolean canShowHint() {
        Integer selectedBlockNo = imageView.getSelectedBlockNo();
        if (selectedBlockNo == null) {
            toaster.show(R.string.pbn_draw_hint_pick_color);
            return false;
        }
        Set<Integer> pixels = imageView.getStepBlocks(selectedBlockNo, false);
        if (pixels == null || pixels.size() == 0) {
            toaster.show(R.string.pbn_draw_hint_block_already_completed);
            return false;
        }
        return true;
    }

    /**
     * Runs the same checks as canShowHint but without toasts, and returns false when no hint can
     * be shown.
     */
    public boolean processTips(boolean animate) {
        Logger.info(TAG, "processTips");
        Integer selectedBlockNo = imageView.getSelectedBlockNo();
        if (selectedBlockNo == null) {
            return false;
        }
        Set<Integer> pixels = imageView.getStepBlocks(selectedBlockNo, false);
        if (pixels == null || pixels.size() == 0) {
            return false;
        }
        // Uses whichever element the set's iterator returns first as the hint target.
        int pixel = pixels.iterator().next();

        // When animated, a fill of the target is requested at tip start and again at end or
        // cancel, each with the color selected at that moment; when the selection was cleared,
        // that request is skipped.
        if (animate) {
            imageView.animateToBlock(pixel, new GestureEvents.TipAnimationListener() {
                @Override
                public void onTipStart() {
                    Integer selectedColor = imageView.getSelectedColor();
                    if (selectedColor != null) {
                        imageView.fillRegion(new FillRegion(pixel, selectedColor), selectedColor, selectedColor);
                    }
                }

                @Override
                public void onTipEnd() {
                    Integer selectedColor = imageView.getSelectedColor();
                    if (selectedColor != null) {
                        imageView.fillRegion(new FillRegion(pixel, selectedColor), selectedColor, selectedColor);
                    }
                }

                @Override
                public void onTipCancel() {
                    Integer selectedColor = imageView.getSelectedColor();
                    if (selectedColor != null) {
                        imageView.fillRegion(new FillRegion(pixel, selectedColor), selectedColor, selectedColor);
                    }
                }
            });
        } else {
            // Without animation the view only moves to the block and nothing is filled.
            imageView.animateToBlock(pixel, null);
        }
        return true;
    }

    public int getExecutedTaskCount() {
        return executedTaskCount;
    }

    private void setTouchLocked(boolean lock) {
        this.touchLocked = lock;
        if (lock) {
            selectionView.setEnableTouch(false);
        } else {
            selectionView.setEnableTouch(true);
        }
    }

    public boolean isTouchLocked() {
        return touchLocked;
    }

    /**
     * backup selects which artifact file is deleted if loading fails.
     */
    public void bindImage(ImageData numberedImage, ToastDisplayer toaster, boolean backup) {
        imageView.setPanLimit(GestureEvents.PAN_LIMIT_CENTER);
        this.toaster = toaster;
        imageView.setOnImageEventListener(new GestureEvents.ImageEventListener() {

            @Override
            public void onLoadError(Exception e) {
                // The cached artifact is deleted on error before onImageLoaded(false) is reported.
                ArtifactFiles.obtain(numberedImage.getImageId(), backup).delete();
                imageLoaded = true;
                if (callback != null) {
                    callback.onImageLoaded(false);
                }
            }

            @Override
            public void onLoadSuccess() {
                imageLoaded = true;
                // Scale and centre are captured as the baseline for refocusView and
                // onScaleChanged.
                scale = imageView.getScale();
                center = imageView.getCenter();
                imageView.setOnSizeChangeListener(new Runnable() {
                    @Override
                    public void run() {
                        // After a size change the baseline scale becomes the minimum scale; the
                        // centre is kept.
                        scale = imageView.getMinScale();
                    }
                });
                imageView.setOnFillFirstAreaCallback(() -> notifyFirstAreaFilled());
                if (callback != null) {
                    callback.onImageLoaded(true);
                }
                Logger.log("[memory] " + MemoryInfo.getSummary());
            }

            private void notifyFirstAreaFilled() {
                if (callback != null) {
                    callback.onFirstAreaFilled();
                }
            }

            @Override
            public void onTouchEvent(TouchEvent event, int[] pos) {
                if (callback != null) {
                    callback.onTouchEvent(event, pos);
                }
            }
        });
    }

    /**
     * Null or empty input gives ""; anything else is trimmed, so "  #ff0000 " becomes "#ff0000".
     */
    private String trimOrEmpty(ImageData image, String hexColor) {
        int hexColorLength = hexColor == null ? 0 : hexColor.length();
        return hexColorLength > 0 ? hexColor.trim() : "";
    }

    public void setupColorView(ImageData numberedImage, ColorFillData fillData, @Nullable LottieAnimationHelper animationHelper, @Nullable LottieDrawable bgAnimation) {
        // Days since first create; the hint popup on palette clicks only fires when this is above
        // 0.
        int days = UserDateManager.daysSinceFirstCreate();
        // One A/B flag controls both the hint popup and long-press on the canvas.
        boolean shouldCheckColorSwitch = "on".equals(ABTestManager.getInstance().getString("switchcolors","off"));
        if (shouldCheckColorSwitch) {
            colorSwitcher = new HintPopupController(container.getContext(), container, handler);
        }
        imageView.setFillData(fillData);
        imageView.setColorByNumListener(colorByNumListener);
        imageView.setNumberEnable(false);
        List<?> finishedTaskList = imageView.getExecutedTask();
        NumberedRegion[] regionMap = numberedImage.getRegions();
        executedTaskCount = finishedTaskList.size();
        List<ColorRegion> hexRegion = new ArrayList<>(regionMap.length);
        // Builds one palette entry per numbered region: paletteIndex i, displayed number i + 1,
        // total from the region's number list and filled count from the canvas. For example region
        // 0 shows number 1.
        for (int i = 0, regionMapLength = regionMap.length; i < regionMapLength; i++) {
            ColorRegion display = new ColorRegion();
            display.progressVisible = false;
            display.totalCount = regionMap[i].numbers.size();
            display.hexColor = trimOrEmpty(numberedImage, regionMap[i].color);
            display.paletteIndex = i;
            display.number = i + 1;
            display.filledCount = imageView.getBlockProgress(i);
            hexRegion.add(display);
        }
        selectionView.updateData(hexRegion, true);
        // The palette data is set before the first selection is scheduled, because
        // scheduleFirstSelection checks the adapter's item count.
        scheduleFirstSelection(hexRegion);
        selectionView.setOnColorClickListener(new ColorClickListener() {
            @Override
            public void onColorClick(int pos, ColorRegion item) {
                Integer oldIdx = imageView.getSelectedBlockNo();
                int idx = item.paletteIndex;
                if (oldIdx != null && oldIdx == idx) {
                    return;
                }
                if (imageView.getCurrentQueueSize() > 50) {
                    toaster.show(App.getInstance().getString(R.string.pbn_err_msg_too_busy));
                    return;
                }
                if (colorSwitcher != null && days > 0) {
                    colorSwitcher.onHintTriggered();
                }
                selectionView.setItemSelected(idx);
                selectionView.getAdapter().notifyDataSetChanged();
                selectBlock(idx, Color.parseColor(item.hexColor));
                if (callback != null) {
                    callback.onColorSelected(pos, item);
                }
            }
        });
        imageView.setOnStateChangedListener(new GestureEvents.ImageStateListener() {
            @Override
            public void onScaleChanged(final float newScale, final int origin) {
                if (callback != null) {
                    // The callback gets the new scale together with the baseline captured at load
                    // or size change.
                    callback.onScaleChanged(newScale, scale);
                }
            }

            @Override
            public void onPivotChanged(float newScale, PointF newCenter, int origin) {
                super.onPivotChanged(newScale, newCenter, origin);
            }
        });
        // Both branches install a ColorItemAnimator with change animations off and a 200 ms
        // duration; only the effect branch also creates the particle view.
        if (ColorDiskEffectFlags.isEffectEnabled()) {
            touchParticleEffect = new ParticleBigViewEffect();
            touchParticleEffect.init(selectionView.getContext(), selectionView, 2);
            ColorItemAnimator animator = new ColorItemAnimator();
            animator.setSupportsChangeAnimations(false);
            animator.setDuration(200);
            selectionView.getRecyclerView().setItemAnimator(animator);
        } else {
            ColorItemAnimator colorItemAnimator = new ColorItemAnimator();
            colorItemAnimator.setSupportsChangeAnimations(false);
            colorItemAnimator.setDuration(200);
            selectionView.getRecyclerView().setItemAnimator(colorItemAnimator);
        }
        imageView.setEnableTouch(true);
        // The recorder exists only from here on, so selections made before this point are not
        // recorded.
        stateRecorder = StateRecorder.create(container, imageView, handler);
        this.animationHelper = animationHelper;
        if (bgAnimation != null) {
            imageView.setLottieDrawable(bgAnimation);
        }
        if (this.animationHelper != null) {
            // The helper gets a sink that replaces the canvas's Lottie drawable, which can replace
            // the bgAnimation set just above.
            this.animationHelper.bindDrawable(d -> {
                imageView.setLottieDrawable(d);
            });
        }
        boolean enableLongPress = shouldCheckColorSwitch;
        imageView.setColorLongClickEnable(enableLongPress);
        // The listener is installed only while no long press has happened in this process.
        if (enableLongPress && !longClickDisabled) {
            imageView.setColorLongClickListener((x, y, down) -> {
               disableLongClick(x, y, down);
            });
        }
    }

    /**
     * Only the press-down event counts: it removes the listener, tracks the long tap and sets the
     * static flag so later setups skip it.
     */
    private void disableLongClick(int x, int y, boolean down) {
        if (down) {
            imageView.setColorLongClickListener(null);
            PbnAnalyze.longTapGuideTracker.clickLongTap();
            longClickDisabled = true;
        }
    }

    /**
     * With a non-empty palette, palette touch is disabled and the first region is selected 2000 ms
     * later.
     */
    private void scheduleFirstSelection(List<ColorRegion> hexRegion) {
        if (selectionView.getAdapter().getItems().size() > 0) {
            ColorRegion firstRegion = hexRegion.get(0);
            selectionView.setEnableTouch(false);
            handler.postDelayed(()-> selectFirstColor(firstRegion), 2000);
        }
    }

    /**
     * Highlights the item in the palette, selects it on the canvas, then scrolls to its adapter
     * position and re-enables palette touch.
     */
    private void selectFirstColor(ColorRegion firstRegion) {
        selectionView.setItemSelected(firstRegion.paletteIndex);
        selectionView.getAdapter().notifyDataSetChanged();
        selectBlock(firstRegion.paletteIndex, Color.parseColor(firstRegion.hexColor));
        Pair<ColorRegion, Integer> pair = selectionView.getAdapter().getPairAt(firstRegion.paletteIndex);
        if (pair == null) {
            Logger.d(TAG, "Can not find First Position");
            return;
        }
        assert pair.second != null;
        int firstIndex = pair.second;
        selectionView.getRecyclerView().smoothScrollToPosition(firstIndex);
        selectionView.setEnableTouch(true);
    }

    /**
     * Stops the Lottie animation and clears the canvas drawable and the item animator, then
     * releases the recorder, popup and particles when present.
     */
    public void release() {
        if (animationHelper != null) {
            animationHelper.stopAnimation();
        }
        imageView.setLottieDrawable(null);
        selectionView.setItemAnimator(null);
        if (stateRecorder != null) {
            stateRecorder.release();
        }
        if (colorSwitcher != null) {
            colorSwitcher.dismissHint();
        }
        if (touchParticleEffect != null) {
            touchParticleEffect.stop();
        }
    }

    /**
     * Updates the removed item, then picks a neighbour with the same after/before rule and scrolls
     * to it on the next handler turn; palette touch is off until scrollToColor turns it back on.
     */
    private void onColorRemoved(ColorRegion removed, int updateIndex) {
        selectionView.getAdapter().updateItem(removed, updateIndex);
        Pair<ColorRegion, Integer> nextRegion;
        if (!selectionView.getAdapter().containsItem(removed)) {
            nextRegion = selectionView.getAdapter().getPairAfter(removed.paletteIndex);
        } else {
            nextRegion = selectionView.getAdapter().getPairBefore(removed.paletteIndex);
        }
        if (nextRegion == null) {
            Logger.d(TAG, "next item NOT FOUND after anim end");
            return;
        }
        assert nextRegion.first != null;

        ColorRegion destRegion = nextRegion.first;
        selectionView.setEnableTouch(false);
        handler.post(() -> {
            scrollToColor(destRegion);
        });
    }

    /**
     * The position is looked up again because the adapter changed; touch is re-enabled even when
     * the item is not found.
     */
    private void scrollToColor(ColorRegion destRegion) {
        Pair<ColorRegion, Integer> pair = selectionView.getAdapter().getPairAt(destRegion.paletteIndex);
        if (pair != null) {
            assert pair.second != null;
            int scrollToPos = pair.second;
            selectionView.getRecyclerView().smoothScrollToPosition(scrollToPos);
        }
        selectionView.setEnableTouch(true);
    }

    /**
     * Emits one particle burst, packing x, y and color into a float array.
     */
    private void sendTouchParticle(int centerX, int centerY, int colorHex) {
        if (touchParticleEffect == null) {
            return;
        }
        touchParticleEffect.updateParticles(new float[]{centerX, centerY, colorHex}, 1);
    }

    public void onStop() {
    }



    /**
     * Applies the current taskBatchSize to the paint manager when it exists.
     */
    public void resume() {
        if (paintManager != null) {
            paintManager.setTaskBatchSize(taskBatchSize);
        }
    }

    public void onBlockChanged(int oldSelection, int newSelection) {

    }

    /**
     * 主要响应器处理程序解耦UI事件
     */
    public interface Callback2 {

        /**
         * false comes from the load-error path, after the artifact file was deleted; true comes
         * after scale and centre were captured.
         */
        void onImageLoaded(boolean success);

        /**
         * Fired through the canvas's first-area callback, which is registered when the load
         * succeeds.
         */
        void onFirstAreaFilled();

        /**
         * 当色块选中
         * @param pos adapter position
         */
        void onColorSelected(int pos, ColorRegion item);

        /**
         * 当图片缩放
         * @param newScale 最新比例值
         * @param baseScale 基础比例值
         */
        void onScaleChanged(float newScale, float baseScale);

        /**
         * 当触摸事件发生在画布上
         */
        void onTouchEvent(TouchEvent touchEvent, int[] pos);

        /**
         * 当某个色块开始填色
         */
        void onFillStart(int regionIndex, int paletteIndex);

        /**
         * 当某个色块正在填色
         * @param regionIndex 色块索引
         * @param filledCount 填色像素数
         * @param totalCount 要填色的总像素数
         */
        void onFillProgress(int regionIndex, int filledCount, int totalCount);

        /**
         * 当某个色块结束填色
         */
        void onFillEnd(int regionIndex, int paletteIndex);

        /**
         * 当颜色选中并且对应的区域已被 recorder 缓存
         *
         * @param blockNo 区域索引
         */
        void onBlockSelected(int blockNo);

    }
}
