/*
 * Carries one library picture between the network, the color_imgs table and screens. Room stores
 * the fields not marked @Ignore, while Parcelable lets the whole object, including the per-user
 * @Ignore fields, travel in an Intent or saved state. The copy constructor clones it. URL getters
 * either return the raw template or run it through fillSize to put concrete sizes into the
 * "{size}" slots. Two helpers turn the type and sizeType strings into 1 or 2, and the nested
 * BelongingCategory is the parcelable id and name pair held in categories.
 */
package com.minovex.data.db.entities;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One picture of the library, as the server sends it (Gson reads the field names) and as the
 * color_imgs table keeps it. The picture URLs may be templates with "{size}" placeholders (see
 * ImageUrlParser); the getThumbXxx methods fill them in. artifactUrl, artifactState, progress,
 * fromType and testResFlag describe the user's work on the picture and are not stored here.
 */
@Entity(tableName = "color_imgs")
public class ImgEntity implements Parcelable {

    /**
     * Used by Android to rebuild an ImgEntity from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<ImgEntity> CREATOR = new Parcelable.Creator<ImgEntity>() {
        @Override
        public ImgEntity createFromParcel(Parcel in) {
            return new ImgEntity(in);
        }

        @Override
        public ImgEntity[] newArray(int size) {
            return new ImgEntity[size];
        }
    };

    /**
     * The placeholder fillSize looks for, matched literally with indexOf rather than as a pattern.
     */
    private static final String SIZE = "{size}";

    @PrimaryKey
    @NonNull
    private String id = "";
    /** "normal" or "colored". */
    private String type;
    /** "normal" or "wallpaper". */
    private String sizeType;
    private String png;
    private String pdf;
    private String region;
    private String line;
    private String thumbnail;
    private String gif;
    @ColumnInfo(name = "zip_file")
    private String zipFile;
    @ColumnInfo(name = "colored_urls")
    private String[] coloredUrls;
    private BelongingCategory[] categories;
    private int day;
    private int access;
    private long publish;
    private boolean gradient;
    private String center;
    private String[] plans;
    @ColumnInfo(name = "theme_id")
    private String themeId;
    @ColumnInfo(name = "bg_music")
    private String bgMusic;
    private String quotes;
    private String bg_title;
    private String bg_description;

    @Ignore
    private String artifactUrl;
    @Ignore
    private int artifactState;
    @Ignore
    private int progress;
    @Ignore
    private int fromType;
    @Ignore
    private int testResFlag;
    /** How the server dates the picture in lists: "day" or "releaseDate" (from the server only). */
    @Ignore
    private String updateType;
    /** The picture's label in lists (from the server only). */
    @Ignore
    private String label;

    /**
     * Empty instance; every field starts null, 0 or false except id, which starts empty.
     */
    public ImgEntity() {
    }

    /**
     * A copy of every field; the arrays are shared with the source.
     */
    public ImgEntity(ImgEntity copy) {
        // Every field is listed here, so a new field must be added too or copies will leave it at
        // its default. Writing into an element of coloredUrls, categories or plans shows in both
        // objects.
        id = copy.id;
        type = copy.type;
        sizeType = copy.sizeType;
        png = copy.png;
        pdf = copy.pdf;
        region = copy.region;
        line = copy.line;
        thumbnail = copy.thumbnail;
        gif = copy.gif;
        zipFile = copy.zipFile;
        coloredUrls = copy.coloredUrls;
        categories = copy.categories;
        day = copy.day;
        access = copy.access;
        publish = copy.publish;
        gradient = copy.gradient;
        center = copy.center;
        plans = copy.plans;
        themeId = copy.themeId;
        bgMusic = copy.bgMusic;
        quotes = copy.quotes;
        bg_title = copy.bg_title;
        bg_description = copy.bg_description;
        artifactUrl = copy.artifactUrl;
        artifactState = copy.artifactState;
        progress = copy.progress;
        fromType = copy.fromType;
        testResFlag = copy.testResFlag;
        updateType = copy.updateType;
        label = copy.label;
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected ImgEntity(Parcel in) {
        // Arrays come back as new arrays built by createStringArray and createTypedArray. gradient
        // is read as an int, matching how writeToParcel stores it.
        id = in.readString();
        type = in.readString();
        sizeType = in.readString();
        png = in.readString();
        pdf = in.readString();
        region = in.readString();
        line = in.readString();
        thumbnail = in.readString();
        gif = in.readString();
        zipFile = in.readString();
        coloredUrls = in.createStringArray();
        // BelongingCategory.CREATOR rebuilds each element, and a null array written by
        // writeTypedArray comes back as null.
        categories = in.createTypedArray(BelongingCategory.CREATOR);
        day = in.readInt();
        access = in.readInt();
        publish = in.readLong();
        gradient = in.readInt() != 0;
        center = in.readString();
        plans = in.createStringArray();
        themeId = in.readString();
        bgMusic = in.readString();
        quotes = in.readString();
        bg_title = in.readString();
        bg_description = in.readString();
        artifactUrl = in.readString();
        artifactState = in.readInt();
        progress = in.readInt();
        fromType = in.readInt();
        testResFlag = in.readInt();
        updateType = in.readString();
        label = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes thirty values in a fixed order that the Parcel constructor reads back one for
        // one. A change of order or type on one side only scrambles every later field.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(sizeType);
        dest.writeString(png);
        dest.writeString(pdf);
        dest.writeString(region);
        dest.writeString(line);
        dest.writeString(thumbnail);
        dest.writeString(gif);
        dest.writeString(zipFile);
        dest.writeStringArray(coloredUrls);
        dest.writeTypedArray(categories, flags);
        dest.writeInt(day);
        dest.writeInt(access);
        dest.writeLong(publish);
        // The boolean is written as an int, 1 or 0, and the reader treats any non-zero value as
        // true.
        dest.writeInt(gradient ? 1 : 0);
        dest.writeString(center);
        dest.writeStringArray(plans);
        dest.writeString(themeId);
        dest.writeString(bgMusic);
        dest.writeString(quotes);
        dest.writeString(bg_title);
        dest.writeString(bg_description);
        dest.writeString(artifactUrl);
        dest.writeInt(artifactState);
        dest.writeInt(progress);
        dest.writeInt(fromType);
        dest.writeInt(testResFlag);
        dest.writeString(updateType);
        dest.writeString(label);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills the "{size}" placeholders of a URL template: the first with width, the second with
     * height. A URL without placeholders comes back as it is; null stays null.
     */
    static String fillSize(String template, int width, int height) {
        // A null template returns at once, so callers can pass a missing URL straight through.
        if (template == null) {
            return null;
        }
        int first = template.indexOf(SIZE);
        if (first < 0) {
            return template;
        }
        // Worked through: "a/{size}x{size}.png" with 300 and 200 becomes "a/300x{size}.png" here
        // and "a/300x200.png" below.
        String out = template.substring(0, first) + width + template.substring(first + SIZE.length());
        int second = out.indexOf(SIZE);
        // A template with only one placeholder gets the width alone: "a/{size}.png" with 300 and
        // 200 gives "a/300.png".
        if (second < 0) {
            return out;
        }
        // Only two slots are filled, so a third "{size}" stays in the result as text.
        return out.substring(0, second) + height + out.substring(second + SIZE.length());
    }

    @NonNull
    public String getId() {
        return id;
    }

    public void setId(@NonNull String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * 2 for a "colored" picture, 1 for any other type, matching MyWorkEntity's type.
     */
    public int getTypeInt() {
        // The comparison is exact, so null, "Colored" or an unknown type all give 1.
        return "colored".equals(type) ? 2 : 1;
    }

    /**
     * The colour type as the colouring screen takes it: the type string reduced to its number.
     */
    public int getNormalizeColorType() {
        // Returns the same value as getTypeInt under a second name.
        return getTypeInt();
    }

    public String getSizeType() {
        return sizeType;
    }

    public void setSizeType(String sizeType) {
        this.sizeType = sizeType;
    }

    /**
     * 2 for "wallpaper", 1 for any other size type, matching MyWorkEntity's sizeType.
     */
    public int getSizeTypeInt() {
        // Compares exactly, as getTypeInt does: null or any other text gives 1.
        return "wallpaper".equals(sizeType) ? 2 : 1;
    }

    public String getPng() {
        return png;
    }

    public void setPng(String png) {
        this.png = png;
    }

    /**
     * The picture URL with its size placeholders left in, to be filled later.
     */
    public String getThumbPng() {
        return png;
    }

    public String getThumbPng(int size) {
        // Fills both placeholders with size, so 256 turns "{size}x{size}" into "256x256".
        return fillSize(png, size, size);
    }

    public String getThumbPng(int width, int height) {
        return fillSize(png, width, height);
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * The thumbnail URL with its size placeholders left in, to be filled later.
     */
    public String getThumbThumb() {
        return thumbnail;
    }

    public String getThumbThumb(int size) {
        // Follows the same filling rules as getThumbPng, applied to thumbnail; a null thumbnail
        // gives null.
        return fillSize(thumbnail, size, size);
    }

    public String getThumbThumb(int width, int height) {
        return fillSize(thumbnail, width, height);
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public String getZipFile() {
        return zipFile;
    }

    public void setZipFile(String zipFile) {
        this.zipFile = zipFile;
    }

    public String[] getColoredUrls() {
        // Returns the stored array itself, so changes to its elements reach this entity.
        return coloredUrls;
    }

    public void setColoredUrls(String[] coloredUrls) {
        this.coloredUrls = coloredUrls;
    }

    public BelongingCategory[] getCategories() {
        return categories;
    }

    public void setCategories(BelongingCategory[] categories) {
        // Keeps the given array without copying it.
        this.categories = categories;
    }

    /**
     * The day (counted by UserDateManager) on which a daily picture is published; 0 for library
     * pictures.
     */
    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    /**
     * 0 when the picture is free; any other value needs an unlock (see ImgEntityAccessProxy).
     */
    public int getAccess() {
        return access;
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public long getPublish() {
        return publish;
    }

    public void setPublish(long publish) {
        this.publish = publish;
    }

    public boolean isGradient() {
        return gradient;
    }

    public void setGradient(boolean gradient) {
        this.gradient = gradient;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String[] getPlans() {
        return plans;
    }

    public void setPlans(String[] plans) {
        this.plans = plans;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getBgMusic() {
        return bgMusic;
    }

    public void setBgMusic(String bgMusic) {
        this.bgMusic = bgMusic;
    }

    public String getQuotes() {
        return quotes;
    }

    public void setQuotes(String quotes) {
        this.quotes = quotes;
    }

    public String getBg_title() {
        return bg_title;
    }

    public void setBg_title(String bg_title) {
        this.bg_title = bg_title;
    }

    public String getBg_description() {
        return bg_description;
    }

    public void setBg_description(String bg_description) {
        this.bg_description = bg_description;
    }

    public String getArtifactUrl() {
        return artifactUrl;
    }

    public void setArtifactUrl(String artifactUrl) {
        this.artifactUrl = artifactUrl;
    }

    /**
     * The artifact URL with its "{size}" placeholders left in, null when there is no artifact.
     */
    public String getArtifactUrlThumb() {
        return artifactUrl;
    }

    public String getThumbArtifactUrl(int size) {
        // Returns null when there is no artifact, since fillSize passes null through.
        return fillSize(artifactUrl, size, size);
    }

    public String getThumbArtifactUrl(int width, int height) {
        return fillSize(artifactUrl, width, height);
    }

    /**
     * The state of the user's work on the picture (MyWorkEntity.state): 0 none, 2 finished.
     */
    public int getArtifactState() {
        return artifactState;
    }

    public void setArtifactState(int artifactState) {
        this.artifactState = artifactState;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public int getTestResFlag() {
        return testResFlag;
    }

    public void setTestResFlag(int testResFlag) {
        this.testResFlag = testResFlag;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * A category (pack, jigsaw, theme) the picture belongs to.
     */
    public static class BelongingCategory implements Parcelable {
        /**
         * Lets ImgEntity's Parcel constructor rebuild each element of categories through
         * createTypedArray.
         */
        public static final Parcelable.Creator<BelongingCategory> CREATOR = new Parcelable.Creator<BelongingCategory>() {
            @Override
            public BelongingCategory createFromParcel(Parcel in) {
                return new BelongingCategory(in);
            }

            @Override
            public BelongingCategory[] newArray(int size) {
                return new BelongingCategory[size];
            }
        };

        private String id;
        private String name;

        /**
         * Empty pair whose id and name stay null until set.
         */
        public BelongingCategory() {
        }

        /**
         * Reads id then name, the order in which writeToParcel below writes them.
         */
        protected BelongingCategory(Parcel in) {
            id = in.readString();
            name = in.readString();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Ignores flags, since the two strings are the whole state.
            dest.writeString(id);
            dest.writeString(name);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
