/*
 * Republishes the library's R.id view ids as constants, which the native adapters use to find the
 * title, body, icon, media and button views in an inflated layout.
 */
package com.minovex.adsdk.adsdk_lib;

public final class ResourceIds {
    public static final class ViewIds {


        public static final int adBanner = R.id.adBanner;
        public static final int adBtn = R.id.adBtn;

        public static final int adChoices = R.id.adChoices;
        public static final int adChoicesContainer = R.id.adChoicesContainer;
        public static final int adChoicesTv = R.id.adChoicesTv;

        public static final int adDescTv = R.id.adDescTv;
        public static final int adIconImg = R.id.adIconImg;
        public static final int adMediaView = R.id.adMediaView;
        public static final int adParent = R.id.adParent;
        public static final int adSplash = R.id.adSplash;
        public static final int adTitleTv = R.id.adTitleTv;

    }

}
