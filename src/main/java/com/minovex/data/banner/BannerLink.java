/*
 * An immutable banner destination. The resolver builds it from a link string, and Gson stores it
 * under the serialized names. value holds one key, such as a category id, an image id or a URL.
 * queryParams holds the parameters of a daily link.
 */
package com.minovex.data.banner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class BannerLink {

    public enum Type {
        Home,
        Category,
        Daily,
        MyWorks,
        ImageDetail,
        ThirdUrl,
        PURCHASE,
    }

    @SerializedName("type")
    @NonNull
    public final Type type;

    @SerializedName("value")
    @Nullable
    public final String value;

    @SerializedName("queryParams")
    @Nullable
    public final HashMap<String, String> queryParams;

    public BannerLink(@NonNull Type type, @Nullable String value, @Nullable HashMap<String, String> queryParams) {
        this.type = type;
        this.value = value;
        this.queryParams = queryParams;
    }
}
