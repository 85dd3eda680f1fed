/*
 * AchieveManager and UserAchieveManager are singletons shared by all tests, so setUp resets them
 * to an empty new user with achievements available before each test. Events go in through
 * user.onEvent, or indirectly through ColorImgObservable.notifyChanged. They raise task levels
 * that stay pending until markShown. restoreAchieves merges account badges into the local ones, or
 * replaces them after markUserChanged(true).
 */
package com.minovex.data.userachieve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.minovex.data.observer.ColorImgObservable;
import com.minovex.data.userachieve.AchieveEventData.AchieveEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Achievements are unlocked by events (each picture counts once), wait as pending until shown,
 * and merge with the account's badges.
 */
@RunWith(RobolectricTestRunner.class)
public class AchieveManagerTest {

    private AchieveManager manager;
    private UserAchieveManager user;

    @Before
    public void setUp() {
        // getInstance returns the same object in every test, so achievements from an earlier test
        // would remain without the reset.
        manager = AchieveManager.getInstance();
        manager.resetForNewUser();
        manager.markUserChanged(false);
        manager.setAvailable(true);
        user = UserAchieveManager.getInstance();
    }

    @Test
    public void finishedPicturesReachLevelsThatStayPendingUntilShown() {
        assertFalse(UserAchieveManager.hasPending());
        // onEvent returns true when a task reaches a new level. The first finished picture gives
        // level 1 and makes it pending.
        assertTrue(user.onEvent(AchieveEventData.finish("p1")));
        assertTrue(UserAchieveManager.hasPending());
        // getCount(NONE) totals reached levels over every task; a specific event counts only its
        // own task, so unlocking is still 0.
        assertEquals(1, manager.getCount(AchieveEvent.NONE));
        assertEquals(0, manager.getCount(AchieveEvent.UNLOCK_PICTURE));

        // With false the list holds only achievements still to be shown, here the single finish
        // level.
        AchieveTask task = user.getTask(user.getAchieveList(AchieveEvent.NONE, false).get(0));
        assertEquals(AchieveEvent.FINISH_PICTURE, task.getEvent());
        assertEquals(1, task.getLevel());
        // Marking that id and level as shown clears the only pending level.
        user.markShown(task.getId(), task.getLevel());
        assertFalse(UserAchieveManager.hasPending());

        // the same picture again counts nothing; the fifth distinct one reaches level 2
        assertFalse(user.onEvent(AchieveEventData.finish("p1")));
        for (int i = 2; i <= 4; i++) {
            // p2 to p4 bring progress to 4, below the next level, so no level is gained. p5 makes
            // progress 5 and reaches level 2.
            assertFalse(user.onEvent(AchieveEventData.finish("p" + i)));
        }
        assertTrue(user.onEvent(AchieveEventData.finish("p5")));
        assertEquals(2, user.getTask(task.getId()).getLevel());
        assertEquals(5, user.getTask(task.getId()).getProgress());
        assertTrue(UserAchieveManager.hasPending());
    }

    @Test
    public void eventsCountNothingUntilAchievementsAreAvailable() {
        manager.setAvailable(false);
        assertFalse(AchieveManager.isInitialized());
        // While unavailable the event is dropped, not queued: after availability returns the count
        // is still 0.
        assertFalse(user.onEvent(AchieveEventData.unlock("p1")));
        manager.setAvailable(true);
        assertEquals(0, manager.getCount(AchieveEvent.NONE));
        assertTrue(user.onEvent(AchieveEventData.unlock("p1")));
        assertEquals(1, manager.getCount(AchieveEvent.UNLOCK_PICTURE));
    }

    @Test
    public void finishedStateNotifiedToScreensCountsToo() {
        // State 3 counts nothing and state 2 counts one finish. The notification reaches the
        // achievements without any observer registered here.
        ColorImgObservable.notifyChanged(RuntimeEnvironment.application, "p7", 3, null);
        assertEquals(0, manager.getCount(AchieveEvent.FINISH_PICTURE));
        ColorImgObservable.notifyChanged(RuntimeEnvironment.application, "p7", 2, null);
        assertEquals(1, manager.getCount(AchieveEvent.FINISH_PICTURE));
    }

    @Test
    public void accountBadgesMergeAsShownOrReplaceAfterUserChange() throws Exception {
        user.onEvent(AchieveEventData.finish("p1"));
        JSONArray account = new JSONArray()
                .put(new JSONObject().put("id", "collector").put("level", 2).put("progress", 6))
                .put(new JSONObject().put("id", "unknown").put("level", 9));
        // The entry with the unknown id is dropped. Collector level 2 plus the local level 1 makes
        // the total of 3.
        manager.restoreAchieves(account);
        assertEquals(3, manager.getCount(AchieveEvent.NONE));
        // the local painter level is still to be shown, the account's collector badges are not
        assertEquals(1, user.getAchieveList(AchieveEvent.NONE, false).size());
        assertEquals(2, user.getAchieveList(AchieveEvent.NONE, true).size());
        JSONArray saved = new JSONArray(manager.toJsonString(true));
        // The saved form holds both the local and the restored achievement.
        assertEquals(2, saved.length());

        // After a user change, restoring replaces the local achievements. Only collector level 1
        // remains, and the pending local level is gone.
        manager.markUserChanged(true);
        manager.restoreAchieves(new JSONArray()
                .put(new JSONObject().put("id", "collector").put("level", 1).put("progress", 1)));
        assertEquals(1, manager.getCount(AchieveEvent.NONE));
        assertFalse(UserAchieveManager.hasPending());
        assertEquals(1, new JSONArray(manager.toJsonString(true)).length());
        assertEquals(2, new JSONArray(manager.toJsonString(false)).length());
    }
}
