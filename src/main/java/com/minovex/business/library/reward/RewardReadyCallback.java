/*
 * The two ways a reward dialog can end; because it is a LibraryEvent, an implementer such as
 * PicAdLoader can be handed to a dialog as that event.
 */
package com.minovex.business.library.reward;

import com.minovex.business.library.event.LibraryEvent;

/**
 * Told by a rewarded-ad controller that the reward was earned, or that the user left its dialog
 * with back.
 */
public interface RewardReadyCallback extends LibraryEvent {
    void onRewardReady();

    void onDialogBack();
}
