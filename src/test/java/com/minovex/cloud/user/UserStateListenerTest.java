/*
 * Checks that UserStateListener turns local broadcasts into its login, logout and sync callbacks,
 * recording each callback as a string in calls so the order of dispatch can be asserted once at
 * the end. Before each "user changed" broadcast the test writes the user id through Prefs. The
 * expected "logout u1" shows that the listener reports the id it last saw, not the null that Prefs
 * holds when the second change arrives.
 */
package com.minovex.cloud.user;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.minovex.library.base.Prefs;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cloud-user broadcasts reach the listener's login, logout and sync callbacks while it is
 * registered, and no longer after unregister.
 */
@RunWith(RobolectricTestRunner.class)
public class UserStateListenerTest {
    private final List<String> calls = new ArrayList<>();

    private void send(String action) {
        Context context = RuntimeEnvironment.getApplication();
        // sendBroadcastSync delivers to the registered receivers before it returns, so no looper
        // idling is needed between a send and the next Prefs change.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action));
    }

    @Test
    public void loginLogoutAndSyncAreDispatched() {
        // Clears the stored id before registering so that the first change broadcast is a move
        // from no user to u1.
        Prefs.putString("cloud_user_id", null);
        UserStateListener listener = new UserStateListener(RuntimeEnvironment.getApplication()) {
            @Override
            protected void onLogin(String userId) {
                calls.add("login " + userId);
            }

            @Override
            protected void onUserLogout(String previousUserId) {
                calls.add("logout " + previousUserId);
            }

            @Override
            protected void onSyncFinished() {
                calls.add("synced");
            }
        };
        listener.register();
        Prefs.putString("cloud_user_id", "u1");
        send("action_cloud_user_changed");
        send("action_cloud_user_sync_done");
        Prefs.putString("cloud_user_id", null);
        send("action_cloud_user_changed");
        listener.unregister();
        // Sent after unregister; the expected list has no second "synced", which is what shows the
        // receiver was removed.
        send("action_cloud_user_sync_done");
        assertEquals("[login u1, synced, logout u1]", calls.toString());
    }
}
