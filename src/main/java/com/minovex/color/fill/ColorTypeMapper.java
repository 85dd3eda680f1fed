/*
 * Turns the picture type and size type strings into the engine's integer codes and works out pixel
 * sizes from them. Any string other than the exact literal, null included, gives the normal code.
 * The fromX, mapX and toX methods all return the same result. Every pixel size starts from
 * FillConfig's max size.
 */
package com.minovex.color.fill;

/**
 * Maps a picture's type and size type to the engine's numbers and pixel sizes. Color type: 1 a
 * picture to color ("normal"), 2 a pre-colored one ("colored"). Size type: 1 square
 * ("normal"), 2 portrait 9:16 ("wallpaper").
 */
public class ColorTypeMapper {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_COLORED = 2;
    public static final int SIZE_NORMAL = 1;
    public static final int SIZE_WALLPAPER = 2;

    public static int fromType(String type) {
        // Calling equals on the literal means a null type gives TYPE_NORMAL instead of throwing.
        return "colored".equals(type) ? TYPE_COLORED : TYPE_NORMAL;
    }

    public static int fromSizeType(String sizeType) {
        return "wallpaper".equals(sizeType) ? SIZE_WALLPAPER : SIZE_NORMAL;
    }

    public static int mapType(String type) {
        return fromType(type);
    }

    public static int mapSizeType(String sizeType) {
        return fromSizeType(sizeType);
    }

    public static int toTypeInt(String type) {
        return fromType(type);
    }

    public static int toSizeInt(String sizeType) {
        return fromSizeType(sizeType);
    }

    /**
     * The picture size in pixels: FillConfig's max size on the long side (half of it without the
     * larger frame); the short side of a wallpaper is 9/16 of it.
     */
    public static int[] getImageSize(int colorType, int sizeType, boolean useLargerFrame) {
        // For example, a max size of 2048 gives an edge of 2048 with the larger frame and 1024
        // without it.
        int edge = useLargerFrame ? FillConfig.getMaxSize() : FillConfig.getMaxSize() / 2;
        if (sizeType == SIZE_WALLPAPER) {
            // Width comes first, then height. The multiply runs before the divide, so edge 2048
            // gives 1152 x 2048 and edge 1000 gives 562 x 1000 (9000 / 16, truncated).
            return new int[]{edge * 9 / 16, edge};
        }
        // colorType plays no part in the size; a square picture is edge x edge.
        return new int[]{edge, edge};
    }

    /**
     * The largest region bitmap accepted for the picture.
     */
    public static int[] mapRegionSize(int colorType, int sizeType) {
        return getImageSize(colorType, sizeType, true);
    }

    /**
     * The size the source picture is decoded to for filling.
     */
    public static int[] mapFillSize(int colorType, int sizeType, boolean fromLocal) {
        // fromLocal picks the frame: true gives the full max size, false gives half of it.
        return getImageSize(colorType, sizeType, fromLocal);
    }
}
