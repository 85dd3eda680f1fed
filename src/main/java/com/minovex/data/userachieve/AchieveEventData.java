/*
 * Carries one achievement event as a pair of kind and picture id, usually built through finish or
 * unlock. The constructor accepts nulls unchecked; AchieveManager.onEvent ignores an event whose
 * kind or id is null or whose kind is NONE.
 */
package com.minovex.data.userachieve;

/**
 * Something the user did that achievements count: the kind of event and the picture it concerns.
 * A picture counts once per kind, however often the event repeats for it.
 */
public class AchieveEventData {

    public enum AchieveEvent {
        /** No particular event: in queries, every achievement. */
        NONE,
        /** A picture was coloured to the end. */
        FINISH_PICTURE,
        /** A locked picture was unlocked. */
        UNLOCK_PICTURE,
    }

    public final AchieveEvent event;
    public final String imgId;

    public AchieveEventData(AchieveEvent event, String imgId) {
        this.event = event;
        this.imgId = imgId;
    }

    public static AchieveEventData finish(String imgId) {
        return new AchieveEventData(AchieveEvent.FINISH_PICTURE, imgId);
    }

    public static AchieveEventData unlock(String imgId) {
        return new AchieveEventData(AchieveEvent.UNLOCK_PICTURE, imgId);
    }
}
