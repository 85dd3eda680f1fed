/*
 * Answers, for a picture id, whether colouring can start offline: true when LocalImageRegistry
 * lists the id or ColorRegionHelper finds its local files; a null id never counts as cached.
 */
package com.minovex.data.resource;

import com.minovex.business.color.util.ColorRegionHelper;
import com.minovex.data.local.LocalImageRegistry;

/**
 * Whether a picture can be opened without the network: it is bundled with the app, or the files
 * colouring starts from (the picture and its region data) were downloaded before.
 */
public class ResourceCache {

    private static final ResourceCache INSTANCE = new ResourceCache();

    public static ResourceCache getInstance() {
        return INSTANCE;
    }

    public boolean isCached(String imgId) {
        if (imgId == null) {
            return false;
        }
        return LocalImageRegistry.getInstance().contains(imgId)
                || ColorRegionHelper.isLocalFileExists(imgId);
    }
}
