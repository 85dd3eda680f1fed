/*
 * Converts a database image entity into the ImgInfo model used for coloring. It copies plain
 * fields, maps the type and size strings to numeric codes, and parses the first plan and the
 * center. It then takes the first colored URL, flattens categories to ids and reads the color
 * index from the database. That database query is why decode is marked for worker threads.
 */
package com.minovex.data.decoder;

import androidx.annotation.WorkerThread;

import com.debug.log.Logger;
import com.minovex.color.data.model.ImgInfo;
import com.minovex.color.data.model.PaintData;
import com.minovex.color.data.parser.CenterParser;
import com.minovex.image.url.parser.ImageUrlParser;
import com.minovex.color.data.parser.PlanParser;
import com.minovex.data.db.entities.ColorIndexEntity;
import com.minovex.data.db.entities.ImgEntity;
import com.minovex.data.repository.DataRepository;
import com.minovex.library.base.GsonUtil;

import java.util.List;

public class ImgEntityDecoder {

    @WorkerThread
    public static ImgInfo decode(ImgEntity entity) {
        ImgInfo imgInfo = new ImgInfo();
        imgInfo.setPdf(entity.getPdf());
        imgInfo.setId(entity.getId());
        imgInfo.setRegion(entity.getRegion());
        imgInfo.setPng(entity.getPng());
        imgInfo.setQuotes(entity.getQuotes());
        imgInfo.setLine(entity.getLine());
        imgInfo.setThemeId(entity.getThemeId());
        imgInfo.setBgMusic(entity.getBgMusic());
        imgInfo.setBgTitle(entity.getBg_title());
        imgInfo.setBgDescription(entity.getBg_description());

        // parse type
        if (entity.getType() == null || entity.getType().equals("normal")) {
            imgInfo.setColorType(1);
        } else if (entity.getType().equals("colored")) {
            imgInfo.setColorType(2);
        } else {
            Logger.warn("ImgEntityDecoder", "UNKNOWN color type " + imgInfo.getColorType());
            imgInfo.setColorType(-1);
        }

        // parse size type
        if (entity.getSizeType() == null || entity.getSizeType().equals("normal")) {
            imgInfo.setSizeType(1);
        } else if (entity.getSizeType().equals("wallpaper")) {
            imgInfo.setSizeType(2);
        } else {
            imgInfo.setSizeType(-1);
            Logger.warn("ImgEntityDecoder", "UNKNOWN size type " + entity.getSizeType());
        }

        // Only plans[0] is parsed. When plans is null the method returns here, leaving the colored
        // URL, categories and color index unset and skipping fillUrls. A parse exception is only
        // printed, and decoding goes on.
        try {
            String[] plans = entity.getPlans();
            if(plans == null) {
                return imgInfo;
            }
            imgInfo.setPlan(PlanParser.parse(plans[0]));
            imgInfo.setCenter(CenterParser.parse(entity.getCenter()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String[] coloredUrls = entity.getColoredUrls();
        if (coloredUrls != null && coloredUrls.length > 0) {
            imgInfo.setColoredUrl(coloredUrls[0]);
        }

        ImageUrlParser.fillUrls(entity);

        // A null categories array stays null in ImgInfo. Otherwise each category becomes its id,
        // in the same order.
        final ImgEntity.BelongingCategory[] categories = entity.getCategories();
        if (categories == null) {
            imgInfo.setCategories(null);
        } else {
            final String[] categoryIds = new String[categories.length];
            for (int i = 0; i < categoryIds.length; i++) {
                categoryIds[i] = categories[i].getId();
            }
            imgInfo.setCategories(categoryIds);
        }

        // Only the first row for this image id is used. Its color index is a JSON int array, so
        // "[3,1,2]" becomes {3, 1, 2}. A malformed string leaves the color index unset.
        final List<ColorIndexEntity> colorIndexEntityList = DataRepository.getInstance().getDatabase().colorIndexDao().getByImgId(entity.getId());
        if (colorIndexEntityList != null && colorIndexEntityList.size() > 0) {
            String colorIndex = colorIndexEntityList.get(0).getColorIndex();
            try {
                imgInfo.setColorIndex(GsonUtil.fromJson(colorIndex, int[].class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imgInfo;
    }


    /**
     * True only when there is at least one area and at least one color.
     */
    public static boolean isValid(PaintData data) {
        return data.getAreas() != null && data.getAreas().size() > 0 && data.getColors() != null && data.getColors().length > 0;
    }
}
