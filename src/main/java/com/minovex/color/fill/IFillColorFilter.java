/*
 * Contract for a bitmap-based color fill filter. Callers give it source and edit bitmaps and a
 * color mask, look up a FillRegion from a Coordinate, then fill regions or apply FillTasks.
 * getRegionInfoMap and getRegionCount expose per-region data keyed by integer, and getName returns
 * a name for the implementation.
 */
package com.minovex.color.fill;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.minovex.color.fill.filter.core.RegionInfo;
import com.minovex.color.fill.filter.core.mask.ColorMask;
import com.minovex.color.fill.filter.core.model.Coordinate;
import com.minovex.color.fill.filter.core.model.EditArea;
import com.minovex.color.fill.data.model.region.FillRegion;
import com.minovex.color.fill.filter.core.model.FillTask;
import com.minovex.color.fill.filter.core.model.PixelCoordinate;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public interface IFillColorFilter {
    void prepare();

    Integer getColorAt(PixelCoordinate coordinate);

    void setBitmap(Bitmap bitmap);

    /**
     * The second bitmap is optional and may be null.
     */
    void setBitmaps(Bitmap bitmap, @Nullable Bitmap bitmap2);

    void setEditBitmap(Bitmap bitmap, boolean canEditArea, int editColor);

    void setColorMask(ColorMask colorMaskBean);

    void applyFillTask(FillTask task);

    void setUnionRegionMap(HashMap<Integer, Set<Integer>> unionRegionMap);

    void fillRegions(List<FillRegion> fillRegions);

    boolean applyEditArea(EditArea editArea);

    boolean fillRegion(FillRegion fillRegion);

    boolean applyFillTasks(Set<Integer> set, List<FillTask> list);

    FillRegion findRegion(Coordinate coordinate);

    void release();

    void clear();

    String getName();

    HashMap<Integer, RegionInfo> getRegionInfoMap();

    int getRegionCount();

    enum ColorUseFlag {
        None,
        Auto,
        PureColor
    }
}
