/*
 * Holds one daily feed section: a shared id, title, type code, pack id and total, with one nested
 * subclass per section kind that adds its payload list. Every subclass except PaintGroupItem fixes
 * its type code in its constructor. Payload fields are public and are filled in after construction
 * by DailyMultiProcessor.
 */
package com.minovex.business.daily.vmutitype.home.data;

import com.minovex.business.daily.jgs.BusinessJgsBean;
import com.minovex.business.daily.vmutitype.entity.ArtistBean;
import com.minovex.business.daily.vmutitype.entity.GroupPaintBean;
import com.minovex.business.library.gallery.ImgEntityAccessProxy;

import java.util.ArrayList;
import java.util.List;

public abstract class DailyTypeItem {
    public final String itemId;

    public final String title;

    public final int type;

    public final String packId;

    /**
     * Not final, and left at 0 by the four-argument constructor; only the five-argument form, used
     * by PaintGroupItem, sets it.
     */
    public int total;

    DailyTypeItem(String itemId, String title, int type, String packId) {
        this.itemId = itemId;
        this.title = title;
        this.type = type;
        this.packId = packId;
    }

    DailyTypeItem(String itemId, String title, int type, String packId, int total) {
        this.itemId = itemId;
        this.title = title;
        this.type = type;
        this.packId = packId;
        this.total = total;
    }

    public static class HeaderItem extends DailyTypeItem {
        public List<ImgEntityAccessProxy> headerImages;

        public HeaderItem(String id, String name, String packId) {
            super(id, name, -10, packId);
        }
    }

    public static class ArtistItem extends DailyTypeItem {
        public ArrayList<ArtistBean> artists;

        /**
         * Package-private, so only code in this package can create an ArtistItem.
         */
        ArtistItem(String id, String name, String packId) {
            super(id, name, 10, packId);
        }
    }

    public static class PaintListItem extends DailyTypeItem {
        public List<ImgEntityAccessProxy> paintImages;
        public boolean showLong;

        public PaintListItem(String id, String name, String packId) {
            super(id, name, 40, packId);
        }
    }

    public static class JigsawItem extends DailyTypeItem {
        public List<BusinessJgsBean> jigsawPacks;

        public JigsawItem(String id, String name, String packId) {
            super(id, name, 20, packId);
        }
    }

    public static class PaintGroupItem extends DailyTypeItem {
        public ArrayList<GroupPaintBean> paintGroups;

        /**
         * Takes the type from the caller, so one class serves two codes; DailyMultiProcessor
         * passes 30 or 50.
         */
        public PaintGroupItem(String id, String name, String packId, int type, int total) {
            super(id, name, type, packId, total);
        }
    }
}
