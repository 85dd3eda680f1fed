/*
 * Inserts a size template directory before a url's file name, and applies it to an entity's png
 * url. The other entry points just delegate to these two methods.
 */
package com.minovex.image.url.parser;

import com.minovex.data.db.entities.ImgEntity;

/**
 * Picture URLs as the server sends them name the full-size file, e.g. ".../img/a.png". The CDN
 * serves sized copies under ".../img/{w}/{h}/a.png", so the app keeps a template with "{size}"
 * placeholders, e.g. ".../img/{size}/{size}/a.png", and fills in the size it needs.
 */
public class ImageUrlParser {
    private static final String SIZE_DIR = "{size}/{size}/";

    /**
     * Turns a picture URL into its sized template. Null, empty, and URLs that are already
     * templates come back unchanged.
     */
    public static String resolveUrl(String url) {
        if (url == null || url.isEmpty() || url.contains("{size}")) {
            return url;
        }
        int slash = url.lastIndexOf('/');
        return url.substring(0, slash + 1) + SIZE_DIR + url.substring(slash + 1);
    }

    public static String parse(String url) {
        return resolveUrl(url);
    }

    public static String getThumbUrlTemplate(String url) {
        return resolveUrl(url);
    }

    /**
     * Replaces the entity's picture URL by its sized template; doing it twice changes nothing.
     */
    public static void resolveEntityUrls(ImgEntity entity) {
        if (entity == null) {
            return;
        }
        // Only the png url is rewritten; a null entity is skipped above.
        entity.setPng(resolveUrl(entity.getPng()));
    }

    public static void parse(ImgEntity entity) {
        resolveEntityUrls(entity);
    }

    public static void fillUrls(ImgEntity entity) {
        resolveEntityUrls(entity);
    }
}
