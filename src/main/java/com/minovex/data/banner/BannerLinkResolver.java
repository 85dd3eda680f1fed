/*
 * Turns a banner link string into a BannerLink. Only the "pbn" scheme is accepted, the authority
 * picks the link type, and selected query parameters fill value or queryParams. An unknown scheme,
 * a missing authority or an unknown authority raises BannerLinkResolveException, and the loader
 * catches it to skip just that banner.
 */
package com.minovex.data.banner;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.HashMap;

public class BannerLinkResolver {

    /**
     * Unchecked, because it extends IllegalArgumentException, yet resolve still declares it. It
     * keeps the raw link text so callers can log which link failed.
     */
    public static class BannerLinkResolveException extends IllegalArgumentException {

        @NonNull
        private String link;

        public BannerLinkResolveException(@NonNull String link) {
            super("Unknown link " + link);
            this.link = link;
        }

        @NonNull
        public String getLink() {
            return link;
        }
    }

    public static BannerLink resolve(@NonNull final String link) throws BannerLinkResolveException {
        final Uri uri = Uri.parse(link);
        final String scheme = uri.getScheme();
        if (scheme == null || !scheme.equals("pbn")) {
            throw new BannerLinkResolveException(link);
        }

        final String authority = uri.getAuthority();
        if (authority == null) {
            throw new BannerLinkResolveException(link);
        }

        // Authorities are matched with exact, case-sensitive strings, so "myWork" and
        // "external_url" must arrive spelled exactly like this.
        switch (authority) {
            case "home":
                return new BannerLink(BannerLink.Type.Home, null, null);
            case "category": {
                final String category = uri.getQueryParameter("category_key");
                return new BannerLink(BannerLink.Type.Category, category, null);
            }
            case "daily": {
                final String type = uri.getQueryParameter("type");
                final String themeId = uri.getQueryParameter("themeid");
                final String packId = uri.getQueryParameter("packid");
                // Only parameters actually present are put, so the map may be empty but never
                // holds null values. BannerLinkFilter reads its "type" entry.
                final HashMap<String, String> queryParams = new HashMap<>();
                if (type != null) {
                    queryParams.put("type", type);
                }
                if (packId != null) {
                    queryParams.put("packid", packId);
                }
                if (themeId != null) {
                    queryParams.put("themeid", themeId);
                }
                return new BannerLink(BannerLink.Type.Daily, null, queryParams);
            }
            case "myWork":
                return new BannerLink(BannerLink.Type.MyWorks, null, null);
            case "purchase":
                return new BannerLink(BannerLink.Type.PURCHASE, null, null);
            case "detail": {
                final String id = uri.getQueryParameter("id");
                return new BannerLink(BannerLink.Type.ImageDetail, id, null);
            }
            case "external_url": {
                final String url = uri.getQueryParameter("url");
                return new BannerLink(BannerLink.Type.ThirdUrl, url, null);
            }
            default:
                throw new BannerLinkResolveException(link);
        }
    }
}
