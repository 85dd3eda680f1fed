/*
 * Builds a per-pixel region map once, derives each region's pixel list and bounds from it, then
 * paints fills into the edited layer on one background worker. Setup runs on the caller's thread:
 * prepare starts the worker, setSource builds the map, setBlockMap and setCenterData assign color
 * numbers, setEditedBitmap snapshots the unfilled layer and initEditedLayer restores saved
 * progress. Actions, undo and clear are queued in submission order on the worker, which updates
 * the fill records executed and filledRegions. Painting goes through a region's pixel list inside
 * its bounding box, and results leave only as handler messages and postInvalidate calls.
 */
package com.minovex.color.fill.machine;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;

import com.debug.log.Logger;
import com.minovex.color.fill.FillColorImageView;
import com.minovex.color.fill.data.model.ActiveModeFillData;
import com.minovex.color.fill.data.model.AreaInfo;
import com.minovex.color.fill.data.model.action.Action;
import com.minovex.color.fill.data.model.action.CloakAction;
import com.minovex.color.fill.data.model.action.ColorFillAction;
import com.minovex.color.fill.data.model.action.ColorFillRegionAction;
import com.minovex.color.fill.data.model.action.HighlightAction;
import com.minovex.color.fill.data.model.action.MachineAction;
import com.minovex.color.fill.data.model.action.ScanAction;
import com.minovex.color.fill.data.model.action.StopAnimationAction;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.filler.Filler;
import com.minovex.color.fill.threadpool.NamedThreadFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The fill engine of one picture. It knows which region every pixel belongs to (the region map),
 * which color number every region must be filled with (the block map), and paints the edited
 * layer. Actions run one at a time on the machine's own worker thread; results go to the view
 * through the callback handler:
 * <ul>
 * <li>2: the machine is released (after everything queued before release ran)</li>
 * <li>3: a region was filled: arg1 color number, arg2 region number</li>
 * <li>4: a tap on a region of another color: arg1 the selected color, arg2 the selected color number</li>
 * <li>5: the first region of the picture was filled</li>
 * <li>6: a color replacement finished its animation</li>
 * <li>7: a scan found no region; 8: a scan found a region of color number arg1</li>
 * <li>9: a tap filled a region: arg1, arg2 the tap, obj the region's number center (float[2])</li>
 * </ul>
 * Region map: with a grid map, a pixel's region number is its RGB value (alpha 0: no region). Without
 * one, the regions are numbered 1, 2, ... in scan order as the 4-connected areas of light pixels of
 * the source (line art: white areas between dark lines).
 */
public class Machine {

    private static final String TAG = "Machine";

    public static final int MSG_RELEASED = 2;
    public static final int MSG_FILL_DONE = 3;
    public static final int MSG_FILL_WRONG = 4;
    public static final int MSG_FIRST_AREA = 5;
    public static final int MSG_HINT_ANIM_END = 6;
    public static final int MSG_SCAN_NONE = 7;
    public static final int MSG_SCAN_FOUND = 8;
    public static final int MSG_FILL_SUCCESS = 9;

    /** getEditState: nothing filled yet */
    public static final int EDIT_STATE_EMPTY = 0;
    /** getEditState: some regions filled */
    public static final int EDIT_STATE_EDITING = 1;
    /** getEditState: every numbered region filled */
    public static final int EDIT_STATE_COMPLETE = 2;

    /**
     * With auto level on, regions of the filled color smaller than this (pixels) are filled along
     * with it: they are too small to tap.
     */
    static final int AUTO_LEVEL_PIXELS = 16;

    /** A source pixel is part of a region when its luminance is at least this. */
    private static final int LIGHT_THRESHOLD = 128;

    /**
     * Held weakly so a queued action never keeps a closed view alive; every use checks for null.
     */
    private final WeakReference<FillColorImageView> viewRef;
    /**
     * Read only by initEditedLayer: when true, saved regions are repainted even over a colored
     * layer.
     */
    private final boolean reFill;
    private final boolean newImageStyle;
    private final Filler filler;

    /**
     * Single thread, so actions and undo or clear run strictly one after another in submission
     * order.
     */
    private ExecutorService worker;
    /**
     * Counts actions queued or running; raised before submitting so isIdle turns false at once.
     */
    private final AtomicInteger pending = new AtomicInteger();
    /**
     * Volatile because execute and release may be called from threads other than the worker.
     */
    private volatile boolean released;
    private Handler callbackHandler;
    /**
     * Read by runFill on the worker; set from the caller without synchronisation.
     */
    private boolean autoLevel;

    private int width;
    private int height;
    /** region number of each edited-layer pixel, -1 for none */
    private int[] regionIds;
    /**
     * Linked so iteration follows the scan order of each region's first pixel; getCenterMapString
     * and auto level rely on this order.
     */
    private final LinkedHashMap<Integer, AreaInfo> areaMap = new LinkedHashMap<>();
    /**
     * Region number to the flat indices (y * width + x) of its pixels, in row-major order.
     */
    private final HashMap<Integer, int[]> regionPixels = new HashMap<>();
    /**
     * Region number to color number, the inverse of the block map passed to setBlockMap.
     */
    private final HashMap<Integer, Integer> regionColors = new HashMap<>();
    private ActiveModeFillData.CenterData centerData;

    private Bitmap editedBitmap;
    /** the filler's background cover, where a highlighted region is cleared; null without a filler */
    private Bitmap cover;
    /** the edited layer as it was before any fill, for undo, clear and highlight removal */
    private int[] originalPixels;
    /**
     * Fills in the order they first happened; shares its FillRegion objects with filledRegions,
     * and both always hold the same regions.
     */
    private final List<FillRegion> executed = new ArrayList<>();
    /**
     * Region number to its fill record, for the "already filled" checks.
     */
    private final HashMap<Integer, FillRegion> filledRegions = new HashMap<>();

    public Machine(FillColorImageView view, boolean reFill, boolean newImageStyle, Filler filler) {
        this.viewRef = new WeakReference<>(view);
        this.reFill = reFill;
        this.newImageStyle = newImageStyle;
        this.filler = filler;
    }

    /**
     * Repeated calls keep the first worker; until this runs, execute drops actions and undo or
     * clear run on the calling thread.
     */
    public void prepare() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new NamedThreadFactory("fillMachine"));
        }
    }

    /**
     * Builds the region map. gridMap may be null, then the regions come from the source.
     */
    public void setSource(Bitmap gridMap, Bitmap source) {
        // The source's size becomes the size of the region map and of every pixel index used
        // later.
        width = source.getWidth();
        height = source.getHeight();
        regionIds = new int[width * height];
        if (gridMap != null) {
            readGridMap(gridMap);
        } else {
            labelSource(source);
        }
        // Area bounds and pixel lists are rebuilt from scratch, and color numbers already set by
        // setBlockMap or setCenterData are reapplied.
        buildAreas();
    }

    private void readGridMap(Bitmap gridMap) {
        int gw = gridMap.getWidth();
        int gh = gridMap.getHeight();
        int[] grid = new int[gw * gh];
        gridMap.getPixels(grid, 0, gw, 0, 0, gw, gh);
        // With equal sizes the grid is read one to one; otherwise by nearest neighbour, e.g. a
        // 100-wide grid under a 200-wide source maps x = 3 to gx = 3 * 100 / 200 = 1.
        boolean sameSize = gw == width && gh == height;
        for (int y = 0; y < height; y++) {
            int gy = sameSize ? y : y * gh / height;
            for (int x = 0; x < width; x++) {
                int gx = sameSize ? x : x * gw / width;
                int p = grid[gy * gw + gx];
                // Alpha is dropped and the 24 RGB bits are the number, e.g. pixel 0xFF000102 gives
                // region 258.
                regionIds[y * width + x] = Color.alpha(p) == 0 ? -1 : (p & 0xFFFFFF);
            }
        }
    }

    private void labelSource(Bitmap source) {
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // 0 marks an unlabelled light pixel and -1 a line pixel; labelling below turns each 0
            // into a region number.
            regionIds[i] = isLight(pixels[i]) ? 0 : -1;
        }
        int next = 1;
        // Every pixel is labelled before it is pushed, so each is pushed at most once and a stack
        // of width * height entries can never overflow.
        int[] stack = new int[width * height];
        for (int start = 0; start < regionIds.length; start++) {
            if (regionIds[start] != 0) {
                continue;
            }
            // Numbers follow the scan order of each area's first pixel, e.g. a row light, dark,
            // light yields regions 1 and 2.
            int id = next++;
            int top = 0;
            stack[top++] = start;
            // Labelled at push time, not pop time, so a neighbour reached twice is not pushed
            // twice.
            regionIds[start] = id;
            while (top > 0) {
                int i = stack[--top];
                int x = i % width;
                int y = i / width;
                if (x > 0 && regionIds[i - 1] == 0) {
                    regionIds[i - 1] = id;
                    stack[top++] = i - 1;
                }
                if (x < width - 1 && regionIds[i + 1] == 0) {
                    regionIds[i + 1] = id;
                    stack[top++] = i + 1;
                }
                if (y > 0 && regionIds[i - width] == 0) {
                    regionIds[i - width] = id;
                    stack[top++] = i - width;
                }
                if (y < height - 1 && regionIds[i + width] == 0) {
                    regionIds[i + width] = id;
                    stack[top++] = i + width;
                }
            }
        }
    }

    /**
     * Pixels under half opacity count as lines whatever their color.
     */
    private static boolean isLight(int argb) {
        if (Color.alpha(argb) < LIGHT_THRESHOLD) {
            return false;
        }
        // Rec. 601 luma weights in thousandths: pure red gives 255 * 299 / 1000 = 76, below 128,
        // so it is a line; white gives 255 and mid grey 128 is light.
        int lum = (Color.red(argb) * 299 + Color.green(argb) * 587 + Color.blue(argb) * 114) / 1000;
        return lum >= LIGHT_THRESHOLD;
    }

    /**
     * Two passes: the first counts pixels per region so each pixel array can be sized exactly, the
     * second fills the arrays and grows the bounds.
     */
    private void buildAreas() {
        areaMap.clear();
        regionPixels.clear();
        HashMap<Integer, Integer> counts = new HashMap<>();
        for (int id : regionIds) {
            if (id >= 0) {
                Integer c = counts.get(id);
                counts.put(id, c == null ? 1 : c + 1);
            }
        }
        HashMap<Integer, Integer> cursor = new HashMap<>();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            regionPixels.put(e.getKey(), new int[e.getValue()]);
            cursor.put(e.getKey(), 0);
        }
        // Walking indices upward leaves every regionPixels array sorted in row-major order.
        for (int i = 0; i < regionIds.length; i++) {
            int id = regionIds[i];
            if (id < 0) {
                continue;
            }
            int pos = cursor.get(id);
            regionPixels.get(id)[pos] = i;
            cursor.put(id, pos + 1);
            AreaInfo info = areaMap.get(id);
            int x = i % width;
            int y = i / width;
            if (info == null) {
                info = new AreaInfo(id);
                info.bounds.set(x, y, x + 1, y + 1);
                areaMap.put(id, info);
            } else {
                // Rect.union(x, y) takes the point as an edge, not a pixel, so right and bottom
                // are pushed one past it to keep bounds exclusive, e.g. a pixel at x = 5 needs
                // right = 6.
                info.bounds.union(x, y);
                if (x + 1 > info.bounds.right) {
                    info.bounds.right = x + 1;
                }
                if (y + 1 > info.bounds.bottom) {
                    info.bounds.bottom = y + 1;
                }
            }
            info.pixelCount++;
        }
        applyColorsToAreas();
    }

    /**
     * Regions with no color number get -1, which getEditState skips when deciding whether the
     * picture is complete.
     */
    private void applyColorsToAreas() {
        for (AreaInfo info : areaMap.values()) {
            Integer colorNo = colorOf(info.regionNo);
            info.colorNo = colorNo == null ? -1 : colorNo;
        }
    }

    /**
     * color number to region numbers
     */
    public void setBlockMap(HashMap<Integer, Set<Integer>> blockMap) {
        // If a region appears under two color numbers, the one visited last in the map's iteration
        // wins.
        regionColors.clear();
        if (blockMap != null) {
            for (Map.Entry<Integer, Set<Integer>> entry : blockMap.entrySet()) {
                for (Integer regionNo : entry.getValue()) {
                    regionColors.put(regionNo, entry.getKey());
                }
            }
        }
        applyColorsToAreas();
    }

    public void setCenterData(ActiveModeFillData.CenterData centerData) {
        this.centerData = centerData;
        applyColorsToAreas();
    }

    /**
     * Center data takes precedence; the block map is only the fallback when it gives no color for
     * the region.
     */
    private Integer colorOf(int regionNo) {
        if (centerData != null) {
            Integer c = centerData.getColorOf(regionNo);
            if (c != null) {
                return c;
            }
        }
        return regionColors.get(regionNo);
    }

    public void setAutoLevel(boolean autoLevel) {
        this.autoLevel = autoLevel;
    }

    public void setCallbackHandler(Handler handler) {
        this.callbackHandler = handler;
    }

    /**
     * The layer the fills are painted into. It must have the source's size. canEditArea and
     * editColor are kept for the view's edit mode: with editColor other than -1 the layer is
     * cleared to that color first.
     */
    public void setEditedBitmap(Bitmap bitmap, boolean canEditArea, int editColor) {
        editedBitmap = bitmap;
        // The cover is sized from the layer, so it must match the source too for region indices to
        // land on the right pixels.
        cover = filler == null ? null : filler.newCover(bitmap.getWidth(), bitmap.getHeight());
        // The layer is erased before the snapshot below, so undo and clear restore the edit color
        // rather than the earlier contents.
        if (canEditArea && editColor != -1) {
            bitmap.eraseColor(editColor);
        }
        // Must run before any fill: undo, clear and highlight removal copy region pixels back from
        // this snapshot.
        originalPixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(originalPixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Puts a colored layer (may be null) into the edited layer and restores saved progress. The
     * saved regions are painted again when there is no colored layer or when the machine was made
     * with reFill; otherwise the colored layer already shows them.
     */
    public void initEditedLayer(Bitmap coloredLayer, List<FillRegion> filled) {
        if (editedBitmap == null) {
            return;
        }
        // Only the overlapping top-left w by h block is copied, so a smaller colored layer leaves
        // the rest of the layer untouched.
        if (coloredLayer != null && coloredLayer != editedBitmap) {
            int w = Math.min(coloredLayer.getWidth(), editedBitmap.getWidth());
            int h = Math.min(coloredLayer.getHeight(), editedBitmap.getHeight());
            int[] pixels = new int[w * h];
            coloredLayer.getPixels(pixels, 0, w, 0, 0, w, h);
            editedBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        }
        if (filled != null) {
            // Regions are recorded even when not painted, so undo and progress still know about
            // them.
            boolean paint = coloredLayer == null || reFill;
            for (FillRegion region : filled) {
                if (paint) {
                    paintRegion(region.id, region.color);
                }
                record(region.id, region.color);
            }
        }
    }

    /**
     * "region,x,y,radius|..." for every region: the point deepest inside it and its distance to
     * the region's edge, where its number is drawn.
     */
    public String getCenterMapString() {
        // Empty until setSource has run and found at least one region.
        if (regionIds == null || areaMap.isEmpty()) {
            return "";
        }
        int[] dist = distanceToEdge();
        HashMap<Integer, int[]> best = new HashMap<>();
        for (int i = 0; i < regionIds.length; i++) {
            int id = regionIds[i];
            if (id < 0) {
                continue;
            }
            int[] b = best.get(id);
            if (b == null) {
                best.put(id, new int[]{i, dist[i]});
            } else if (dist[i] > b[1]) {
                b[0] = i;
                b[1] = dist[i];
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Integer id : areaMap.keySet()) {
            int[] b = best.get(id);
            if (b == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('|');
            }
            // For example region 3 deepest at (10, 12) with distance 5 appends "3,10,12,5";
            // regions come in areaMap order.
            sb.append(id).append(',').append(b[0] % width).append(',').append(b[0] / width).append(',').append(b[1]);
        }
        return sb.toString();
    }

    /**
     * For each region pixel, the chessboard distance to the nearest pixel outside its region (the
     * picture border counts as outside).
     */
    private int[] distanceToEdge() {
        int n = width * height;
        int[] d = new int[n];
        // Larger than any possible distance, so it acts as infinity until the passes lower it.
        int inf = width + height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int id = regionIds[i];
                if (id < 0) {
                    d[i] = 0;
                    continue;
                }
                // A region pixel on the picture border or with any 4-neighbour in another region
                // is an edge pixel and starts at 1, so distances count the edge pixel itself.
                if (x == 0 || y == 0 || x == width - 1 || y == height - 1
                        || regionIds[i - 1] != id || regionIds[i + 1] != id
                        || regionIds[i - width] != id || regionIds[i + width] != id) {
                    d[i] = 1;
                } else {
                    d[i] = inf;
                }
            }
        }
        // Forward pass of a two-pass chamfer transform: each pixel takes one more than the
        // smallest of its already-visited left, upper, upper-left and upper-right neighbours.
        for (int y = 1; y < height; y++) {
            for (int x = 1; x < width - 1; x++) {
                int i = y * width + x;
                if (d[i] <= 1) {
                    continue;
                }
                // Taking the diagonals too makes the result chessboard distance, e.g. a 5x5 region
                // fully enclosed gets 1 on its outer ring, 2 inside that and 3 at its centre.
                int m = Math.min(Math.min(d[i - 1], d[i - width]), Math.min(d[i - width - 1], d[i - width + 1]));
                d[i] = Math.min(d[i], m + 1);
            }
        }
        // Backward pass over the mirrored neighbours, so distance also flows up and left from
        // edges below or to the right.
        for (int y = height - 2; y >= 0; y--) {
            for (int x = width - 2; x >= 1; x--) {
                int i = y * width + x;
                if (d[i] <= 1) {
                    continue;
                }
                int m = Math.min(Math.min(d[i + 1], d[i + width]), Math.min(d[i + width - 1], d[i + width + 1]));
                d[i] = Math.min(d[i], m + 1);
            }
        }
        return d;
    }

    /**
     * Marks the end of setup (the center data is set). Actions run from prepare on, so those
     * queued before start run as well; this only logs what the machine was set up with.
     */
    public void start() {
        Logger.debug(TAG, "start: regions " + areaMap.size() + ", newStyle " + newImageStyle + ", filler " + (filler != null));
    }

    /**
     * Dropped without notice after release, before prepare, or for null.
     */
    public void execute(Action action) {
        if (released || worker == null || action == null) {
            return;
        }
        pending.incrementAndGet();
        worker.execute(() -> {
            try {
                run(action);
            } catch (RuntimeException e) {
                Logger.error(TAG, "action failed: " + e);
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    public boolean isIdle() {
        return pending.get() == 0;
    }

    public int getQueueSize() {
        return pending.get();
    }

    /**
     * Runs what is queued, then reports code 2 and stops the worker.
     */
    public void release() {
        if (released) {
            return;
        }
        // Set first so actions offered from now on are dropped by execute.
        released = true;
        // Without a worker nothing is queued, so the release is reported at once.
        if (worker == null) {
            send(MSG_RELEASED, 0, 0, null);
            return;
        }
        // Queued behind every pending action, and shutdown still runs queued tasks, so the release
        // message comes after all of them.
        worker.execute(() -> send(MSG_RELEASED, 0, 0, null));
        worker.shutdown();
    }

    // ---------------------------------------------------------------- actions

    private void run(Action action) {
        // Every branch runs on the worker thread, the only place fills are recorded during normal
        // use.
        if (action instanceof ColorFillAction) {
            runFill((ColorFillAction) action);
        } else if (action instanceof ColorFillRegionAction) {
            runFillRegion((ColorFillRegionAction) action);
        } else if (action instanceof HighlightAction) {
            HighlightAction a = (HighlightAction) action;
            // Filled regions are left alone so a highlight never wipes a fill.
            if (!filledRegions.containsKey(a.regionNo)) {
                // neither the layer nor the filler's background covers the region: the view's
                // texture (plain a.color in the plain style) shows there
                paintRegion(a.regionNo, Color.TRANSPARENT);
                paintRegion(cover, a.regionNo, Color.TRANSPARENT);
                invalidateView();
            }
        } else if (action instanceof StopAnimationAction) {
            Set<Integer> blocks = ((StopAnimationAction) action).blocks;
            if (blocks != null) {
                for (Integer regionNo : blocks) {
                    // Only unfilled regions get their original pixels back and their cover part
                    // blacked in again; fills stay as they are.
                    if (!filledRegions.containsKey(regionNo)) {
                        restoreRegion(regionNo);
                        paintRegion(cover, regionNo, Color.BLACK);
                    }
                }
                invalidateView();
            }
        } else if (action instanceof ScanAction) {
            ScanAction a = (ScanAction) action;
            // A tap on a line or outside the picture gives -1 and so reports no region, as does a
            // region without a color number.
            int regionNo = regionAt(a.x, a.y);
            Integer colorNo = regionNo < 0 ? null : colorOf(regionNo);
            if (colorNo == null) {
                send(MSG_SCAN_NONE, 0, 0, null);
            } else {
                send(MSG_SCAN_FOUND, colorNo, regionNo, null);
            }
        } else if (action instanceof CloakAction) {
            runCloak((CloakAction) action);
        } else if (action instanceof MachineAction) {
            ((MachineAction) action).run(this);
        } else {
            Logger.warn(TAG, "unknown action " + action);
        }
    }

    private void runFill(ColorFillAction a) {
        int regionNo = regionAt(a.x, a.y);
        Integer colorNo = regionNo < 0 ? null : colorOf(regionNo);
        // Refused for a line or region with no color number, for a region already filled, and when
        // the region's color number differs from the action's blockNo.
        if (colorNo == null || filledRegions.containsKey(regionNo) || colorNo != a.blockNo) {
            // a tap that fills nothing ends the fill as a wrong colour does (the view's onFillWrong
            // only ends it), so the palette and hints locked at its start are free again
            send(MSG_FILL_WRONG, a.color, a.blockNo, null);
            return;
        }
        // Sends the fill-done and, for the first fill, first-area messages before the success
        // message below.
        fill(regionNo, colorNo, a.color);
        float[] center = centerOf(regionNo);
        send(MSG_FILL_SUCCESS, a.x, a.y, center);
        // For example, with color number 3 filled, every unfilled color-3 region under 16 pixels
        // is filled too, each with its own fill-done message.
        if (autoLevel) {
            for (AreaInfo info : areaMap.values()) {
                if (info.colorNo == colorNo && info.pixelCount < AUTO_LEVEL_PIXELS
                        && !filledRegions.containsKey(info.regionNo)) {
                    fill(info.regionNo, colorNo, a.color);
                }
            }
        }
        invalidateView();
    }

    /**
     * Fills a given region directly, without a tap check or color-number check.
     */
    private void runFillRegion(ColorFillRegionAction a) {
        if (a.region == null) {
            return;
        }
        int regionNo = a.region.id;
        // 0 means "not given": pixelColor falls back to the region's color, and the stored
        // realColor falls back to pixelColor.
        int pixelColor = a.pixelColor != 0 ? a.pixelColor : a.region.color;
        int realColor = a.realColor != 0 ? a.realColor : pixelColor;
        boolean wasFilled = filledRegions.containsKey(regionNo);
        paintRegion(regionNo, pixelColor);
        // A refill only updates the stored color: no messages, and its place in undo order stays
        // where it was.
        if (wasFilled) {
            filledRegions.get(regionNo).color = realColor;
        } else {
            // Checked before record, since record makes executed non-empty.
            boolean first = executed.isEmpty();
            record(regionNo, realColor);
            Integer colorNo = colorOf(regionNo);
            if (colorNo != null) {
                send(MSG_FILL_DONE, colorNo, regionNo, null);
            }
            if (first) {
                send(MSG_FIRST_AREA, 0, 0, null);
            }
        }
        invalidateView();
    }

    private void fill(int regionNo, int colorNo, int color) {
        // Taken before record adds the region, so this is true only for the picture's first fill.
        boolean first = executed.isEmpty();
        paintRegion(regionNo, color);
        record(regionNo, color);
        send(MSG_FILL_DONE, colorNo, regionNo, null);
        if (first) {
            send(MSG_FIRST_AREA, 0, 0, null);
        }
    }

    private void runCloak(CloakAction a) {
        // Targets are collected first, matched on exact ARGB equality with specialColor, so both
        // paint passes touch the same regions.
        List<FillRegion> targets = new ArrayList<>();
        for (FillRegion region : executed) {
            if (region.color == a.specialColor) {
                targets.add(region);
            }
        }
        for (FillRegion region : targets) {
            paintRegion(region.id, a.cloakColor);
        }
        invalidateView();
        if (a.duration > 0) {
            try {
                // Sleeps on the worker, so every action queued behind this one waits for the
                // duration.
                Thread.sleep(a.duration);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (FillRegion region : targets) {
            paintRegion(region.id, a.newColor);
            // Only mode 2 stores newColor in the fill records; in other modes the layer shows
            // newColor while saved progress keeps the old color.
            if (a.mode == 2) {
                region.color = a.newColor;
            }
        }
        invalidateView();
        // Sent after the final paint so the view ends its animation on the finished layer.
        send(MSG_HINT_ANIM_END, 0, 0, null);
    }

    /**
     * Keeps executed and filledRegions in step; a region filled again keeps its record and its
     * place in order and only changes color.
     */
    private void record(int regionNo, int color) {
        FillRegion old = filledRegions.get(regionNo);
        if (old != null) {
            old.color = color;
            return;
        }
        FillRegion region = new FillRegion(regionNo, color);
        executed.add(region);
        filledRegions.put(regionNo, region);
    }

    // ---------------------------------------------------------------- state

    /**
     * Takes back the last fill.
     */
    public void undo() {
        // Queued on the worker so it takes back the last fill that ran before it, not one still
        // waiting.
        runOnWorker(() -> {
            if (executed.isEmpty()) {
                return;
            }
            // Removes the oldest-position record last in the list; a region refilled later stays
            // at its first position, so it is undone in that position.
            FillRegion last = executed.remove(executed.size() - 1);
            filledRegions.remove(last.id);
            restoreRegion(last.id);
            invalidateView();
        });
    }

    /**
     * Takes back every fill: the edited layer is as it was before the first one.
     */
    public void clearEditedLayer() {
        runOnWorker(() -> {
            if (editedBitmap == null || editedBitmap.isRecycled()) {
                return;
            }
            // Copies the whole snapshot back; the filler's cover is not touched.
            editedBitmap.setPixels(originalPixels, 0, editedBitmap.getWidth(), 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight());
            executed.clear();
            filledRegions.clear();
            invalidateView();
        });
    }

    /**
     * Runs inline when there is no worker or after release, so undo and clear still work then, on
     * the calling thread.
     */
    private void runOnWorker(Runnable r) {
        if (worker == null || released) {
            r.run();
            return;
        }
        pending.incrementAndGet();
        worker.execute(() -> {
            try {
                r.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    }

    public int getEditState() {
        // Checked first, so a picture with no fills is empty even when no region has a color
        // number.
        if (filledRegions.isEmpty()) {
            return EDIT_STATE_EMPTY;
        }
        for (AreaInfo info : areaMap.values()) {
            // Regions without a color number (-1) do not need a fill to count as complete.
            if (info.colorNo >= 0 && !filledRegions.containsKey(info.regionNo)) {
                return EDIT_STATE_EDITING;
            }
        }
        return EDIT_STATE_COMPLETE;
    }

    /**
     * The fills so far, oldest first: the picture's progress.
     */
    public List<FillRegion> getExecutedTasks() {
        // New FillRegion objects, so callers can change them without touching the machine's
        // records.
        List<FillRegion> copy = new ArrayList<>(executed.size());
        for (FillRegion region : executed) {
            copy.add(new FillRegion(region.id, region.color));
        }
        return copy;
    }

    /**
     * A shallow copy into a plain HashMap: the AreaInfo objects are shared and areaMap's order is
     * not kept.
     */
    public HashMap<Integer, AreaInfo> getAreaMap() {
        return new HashMap<>(areaMap);
    }

    /**
     * Where the image data starts in a colored-layer file: at the PNG, JPEG or WebP signature,
     * after any header written before it; 0 when none is found.
     */
    public int getDataOffset(byte[] data, int length) {
        // length is clamped to the array, so a larger value reads no further than the data.
        int n = Math.min(length, data.length);
        // Needs four bytes at each position, so a signature is looked for only where four bytes
        // remain.
        for (int i = 0; i + 3 < n; i++) {
            int b0 = data[i] & 0xFF;
            int b1 = data[i + 1] & 0xFF;
            int b2 = data[i + 2] & 0xFF;
            int b3 = data[i + 3] & 0xFF;
            if (b0 == 0x89 && b1 == 'P' && b2 == 'N' && b3 == 'G') {
                return i;
            }
            // JPEG is matched on its three-byte start marker; the fourth byte is ignored.
            if (b0 == 0xFF && b1 == 0xD8 && b2 == 0xFF) {
                return i;
            }
            if (b0 == 'R' && b1 == 'I' && b2 == 'F' && b3 == 'F') {
                return i;
            }
        }
        // Same result as a signature at offset 0, so callers cannot tell the two apart.
        return 0;
    }

    // ---------------------------------------------------------------- pixels

    /**
     * The region number at an edited-layer pixel, -1 outside the picture or on a line.
     */
    public int regionAt(int x, int y) {
        // Also -1 on a line pixel or one with no region, since the map itself stores -1 there.
        if (regionIds == null || x < 0 || y < 0 || x >= width || y >= height) {
            return -1;
        }
        return regionIds[y * width + x];
    }

    private float[] centerOf(int regionNo) {
        // Center data's point wins; otherwise the bounds' centre is used, e.g. bounds (10, 20, 30,
        // 40) give (20, 30), which may fall outside a non-convex region.
        if (centerData != null && centerData.getCenter(regionNo) != null) {
            return new float[]{centerData.getCenter(regionNo).x, centerData.getCenter(regionNo).y};
        }
        AreaInfo info = areaMap.get(regionNo);
        if (info == null) {
            return new float[]{0, 0};
        }
        return new float[]{info.bounds.exactCenterX(), info.bounds.exactCenterY()};
    }

    private void paintRegion(int regionNo, int color) {
        paintRegion(editedBitmap, regionNo, color);
    }

    /**
     * Silently does nothing for an unknown region or a missing or recycled bitmap.
     */
    private void paintRegion(Bitmap bitmap, int regionNo, int color) {
        int[] pixels = regionPixels.get(regionNo);
        AreaInfo info = areaMap.get(regionNo);
        if (pixels == null || info == null || bitmap == null || bitmap.isRecycled()) {
            return;
        }
        Rect b = info.bounds;
        int bw = b.width();
        // Reads the whole bounding block first so pixels of other regions inside the box are
        // written back unchanged.
        int[] block = new int[bw * b.height()];
        bitmap.getPixels(block, 0, bw, b.left, b.top, bw, b.height());
        for (int i : pixels) {
            int x = i % width - b.left;
            int y = i / width - b.top;
            // Indices come from the source's width, so the bitmap must have the source's size for
            // these offsets to be right.
            block[y * bw + x] = color;
        }
        bitmap.setPixels(block, 0, bw, b.left, b.top, bw, b.height());
    }

    /**
     * Same block copy as paintRegion, but each pixel takes its value from the pre-fill snapshot.
     */
    private void restoreRegion(int regionNo) {
        int[] pixels = regionPixels.get(regionNo);
        AreaInfo info = areaMap.get(regionNo);
        if (pixels == null || info == null || editedBitmap == null || editedBitmap.isRecycled()) {
            return;
        }
        Rect b = info.bounds;
        int bw = b.width();
        int[] block = new int[bw * b.height()];
        editedBitmap.getPixels(block, 0, bw, b.left, b.top, bw, b.height());
        for (int i : pixels) {
            int x = i % width - b.left;
            int y = i / width - b.top;
            block[y * bw + x] = originalPixels[i];
        }
        editedBitmap.setPixels(block, 0, bw, b.left, b.top, bw, b.height());
    }

    /**
     * Silently drops the message when no handler is set.
     */
    private void send(int what, int arg1, int arg2, Object obj) {
        // Read once into a local, since setCallbackHandler may replace it from another thread.
        Handler handler = callbackHandler;
        if (handler != null) {
            Message.obtain(handler, what, arg1, arg2, obj).sendToTarget();
        }
    }

    /**
     * postInvalidate because this runs on the worker thread, not the view's thread.
     */
    private void invalidateView() {
        FillColorImageView view = viewRef.get();
        if (view != null) {
            view.postInvalidate();
        }
    }

}
