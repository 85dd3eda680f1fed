package com.minovex.business.main;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.minovex.business.achieve.AchieveActivity;
import com.minovex.business.setting.SettingPrefs;
import com.minovex.data.userachieve.AchieveEventData;
import com.minovex.data.userachieve.AchieveTask;
import com.minovex.data.userachieve.UserAchieveManager;
import com.minovex.ui.dialog.AchieveDialog;

import java.util.List;

/**
 * Shows pending achievements one dialog at a time. The next one follows when a dialog is
 * dismissed, or is opened from inside AchieveActivity. currentIndex -1 means no pass is running.
 */
public class AchieveManager {

    private List<String> achieveIds;
    private int currentIndex = -1;

    public void checkAchievements(final Context context, FragmentManager manager) {
        // Each call restarts from the start of a freshly fetched list.
        currentIndex = -1;
        achieveIds = UserAchieveManager
                .getInstance()
                .getAchieveList(AchieveEventData.AchieveEvent.NONE, false);
        com.debug.log.Logger.info("AchieveManager", "AchieveManager:" + (achieveIds == null ? "0" : achieveIds.size()));
        if (achieveIds == null || achieveIds.size() == 0) {
            return;
        }
        showNextAchievement(context, manager);
    }


    private void showNextAchievement(final Context context, FragmentManager manager) {
        // The index advances before the bounds check. Running past the end resets it to -1.
        currentIndex++;
        int size = achieveIds == null ? 0 : achieveIds.size();
        com.debug.log.Logger.info("AchieveManager",
                "AchieveManager: currentIndex" + currentIndex + " size:" + size);
        if (size <= 0 || size <= currentIndex) {
            currentIndex = -1;
            return;
        }
        AchieveTask achieveTask = UserAchieveManager.getInstance()
                .getTask(achieveIds.get(currentIndex));
        // A missing task ends the chain, since no dialog means no callback.
        if (achieveTask == null) {
            return;
        }
        // With the dialog off in settings, only the current task is marked shown. No dismiss
        // callback follows, so the chain stops there.
        if (!SettingPrefs.isAchieve()) {
            createAchieveDialog(context, manager)
                    .setTask(achieveTask)
                    .show(manager, "achieve_dlg");
        }
        UserAchieveManager.getInstance()
                .markShown(achieveTask.getId(), achieveTask.getLevel());
    }

    private AchieveDialog createAchieveDialog(final Context context, FragmentManager manager) {
        return new AchieveDialog(
                new AchieveDialog.Listener() {
                    @Override
                    public void onOpen(AchieveTask achieveTask) {
                        if (context instanceof Activity) {
                            Activity activity = (Activity) context;
                            com.debug.log.Logger.info("AchieveManager",
                                    ":" + activity.getLocalClassName());
                            // Outside AchieveActivity, opening launches it and the chain stops.
                            if (!activity.getLocalClassName()
                                    .equals(AchieveActivity.class.getName())) {
                                AchieveActivity.open(
                                        context,
                                        achieveTask,
                                        "dlg"
                                );
                            } else {
                                showNextAchievement(context, manager);
                            }
                        }
                    }

                    @Override
                    public void onDismiss(AchieveTask achieveTask) {
                        showNextAchievement(context, manager);
                    }
                }
        );
    }

}
