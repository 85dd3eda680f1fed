/*
 * Plain mutable bean for one picture's data as the colouring code uses it; it does no parsing or
 * validation of its own. The parsed fields hold the types PlanParser and CenterParser produce:
 * plan as NumberedRegion entries and center as a map from region number to BlockCenter. Arrays and
 * maps are stored and returned by reference, so a change made through a getter shows up in the
 * bean.
 */
package com.minovex.color.data.model;

import com.minovex.color.fill.data.model.BlockCenter;
import com.minovex.data.image.model.NumberedRegion;

import java.util.HashMap;

/**
 * A picture as the colouring code sees it, decoded from its database entry (ImgEntityDecoder):
 * file urls, types (color type 1 normal / 2 colored, size type 1 normal / 2 wallpaper, -1
 * unknown), colour plan, number positions and category ids.
 */
public class ImgInfo {

    private String id;
    private String pdf;
    private String region;
    private String png;
    private String quotes;
    private String line;
    private String themeId;
    private String bgMusic;
    private String bgTitle;
    private String bgDescription;
    /**
     * Defaults to 0 when never set, which is none of the listed values.
     */
    private int colorType;
    private int sizeType;
    /**
     * PlanParser.parse returns null for an empty or unparsable plan, so code that reads this field
     * should expect null.
     */
    private NumberedRegion[] plan;
    /**
     * Keyed by region number; CenterParser.parse gives an empty map rather than null when there is
     * no text.
     */
    private HashMap<Integer, BlockCenter> center;
    private String coloredUrl;
    private String[] categories;
    private int[] colorIndex;

    /**
     * The accessors copy nothing: setPlan, setCenter, setCategories and setColorIndex keep the
     * caller's own array or map.
     */
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getPdf() { return pdf; }
    public void setPdf(String pdf) { this.pdf = pdf; }
    public String getRegion() { return region; }
    public void setRegion(String region) { this.region = region; }
    public String getPng() { return png; }
    public void setPng(String png) { this.png = png; }
    public String getQuotes() { return quotes; }
    public void setQuotes(String quotes) { this.quotes = quotes; }
    public String getLine() { return line; }
    public void setLine(String line) { this.line = line; }
    public String getThemeId() { return themeId; }
    public void setThemeId(String themeId) { this.themeId = themeId; }
    public String getBgMusic() { return bgMusic; }
    public void setBgMusic(String bgMusic) { this.bgMusic = bgMusic; }
    public String getBgTitle() { return bgTitle; }
    public void setBgTitle(String bgTitle) { this.bgTitle = bgTitle; }
    public String getBgDescription() { return bgDescription; }
    public void setBgDescription(String bgDescription) { this.bgDescription = bgDescription; }
    public int getColorType() { return colorType; }
    public void setColorType(int colorType) { this.colorType = colorType; }
    public int getSizeType() { return sizeType; }
    public void setSizeType(int sizeType) { this.sizeType = sizeType; }
    public NumberedRegion[] getPlan() { return plan; }
    public void setPlan(NumberedRegion[] plan) { this.plan = plan; }
    public HashMap<Integer, BlockCenter> getCenter() { return center; }
    public void setCenter(HashMap<Integer, BlockCenter> center) { this.center = center; }
    public String getColoredUrl() { return coloredUrl; }
    public void setColoredUrl(String coloredUrl) { this.coloredUrl = coloredUrl; }
    public String[] getCategories() { return categories; }
    public void setCategories(String[] categories) { this.categories = categories; }
    public int[] getColorIndex() { return colorIndex; }
    public void setColorIndex(int[] colorIndex) { this.colorIndex = colorIndex; }
}
