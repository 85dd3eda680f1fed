/*
 * Covers sign-in through PbnLoginLogic, GoogleLogin's failure path and the Facebook button on
 * LoginActivity. PbnLoginLogic is given three callbacks that here all add to one list, so a
 * result's position tells which stage reported it: first LoginData with the server response, then
 * LoginSession with badges. SessionCache and CloudUserHelper hold the signed-in state that logout
 * must clear. The screen test uses the ScreenTestSupport helpers to open My Works, tap its login
 * hint and build the LoginActivity that the tap started.
 */
package com.minovex.business.self.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.os.Looper;

import static com.minovex.business.ScreenTestSupport.*;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.minovex.business.self.login.bean.FirebaseLoginInfo;
import com.minovex.business.self.login.bean.ThirdPlatform;
import com.minovex.business.main.MainActivity;
import com.minovex.business.self.mywork.SelfFragment;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.restful.net.SessionCache;
import com.minovex.server.StubGameServer;
import com.paintitfunny.colorbynumber.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A stand-in account signs in to the server stand-in and gets a session and the user; logout ends
 * both. Google sign-in without an account fails with code 105.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Sleeps 25 ms and idles the main looper until the list reaches size, for at most 200 rounds;
     * on timeout it returns quietly, so the caller's index reads fail instead.
     */
    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void standInAccountLogsInAndOut() throws Exception {
        StubGameServer.start();
        // Removes any session an earlier test left, so the assertNotNull below shows this login
        // made one.
        SessionCache.clear();
        // getResult is read straight away, so this relies on the sign-in task being complete when
        // signInWithCredential returns.
        FirebaseLoginInfo account = new FirebaseLoginInfo(FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential("google-token", null))
                .getResult().getUser(), ThirdPlatform.google);
        List<Object> results = new ArrayList<>();
        // All three callbacks feed one list, and get(0) and get(1) are cast by position, so
        // results arriving in another order would break the casts.
        PbnLoginLogic logic = new PbnLoginLogic(results::add, results::add, results::add);
        logic.login(account);
        waitFor(results, 2);

        PbnLoginLogic.LoginData data = (PbnLoginLogic.LoginData) results.get(0);
        assertEquals("u_stub", data.response.getData().getUser().getId());
        assertNotNull(((PbnLoginLogic.LoginSession) results.get(1)).badges);
        assertNotNull(SessionCache.get());

        // Records the user as signed in locally; logout must then clear it.
        CloudUserHelper.updateUser(data.response.getData().getSyncTime(), data.response.getData().getUser());
        assertEquals("u_stub", CloudUserHelper.getUserId());
        PbnLoginLogic.logout();
        // Logout completes off the test thread, so this polls for up to 200 × 25 ms until the user
        // id is gone, without idling the looper.
        for (int i = 0; i < 200 && CloudUserHelper.getUserId() != null; i++) {
            Thread.sleep(25);
        }
        assertNull(CloudUserHelper.getUserId());
        assertNull(SessionCache.get());
    }

    @Test
    public void googleSignInWithoutAccountFails() {
        // With no Google account available, handleResult on an empty Intent must report exactly
        // one TLoginException with code R_GOOGLE_API_EXCEPTION_FAIL.
        GoogleSignIn.setStandInAccount(null);
        List<TLoginException> errors = new ArrayList<>();
        GoogleLogin login = new GoogleLogin(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 17,
                account -> { }, errors::add);
        login.handleResult(new Intent());
        assertEquals(1, errors.size());
        assertEquals(TLoginException.R_GOOGLE_API_EXCEPTION_FAIL, errors.get(0).code);
    }

    /** Opened from My Works' login hint, a tap on Facebook through the window logs in with Facebook. */
    @Test
    public void facebookButtonLogsInWithFacebook() {
        MainActivity main = startMain();
        // Tab index 2 is My Works, whose login hint starts LoginActivity.
        main.selectTabWithScroll(2, false);
        SelfFragment self = await(() -> findFragment(main, SelfFragment.class));
        View hint = await(() -> self.getView() == null ? null : self.getView().findViewById(R.id.login_hint));
        // Lets the tab finish settling before the hint is tapped.
        settle(500);
        tap(main, hint);
        // The intent the tap started is replayed into a newly built LoginActivity, because
        // Robolectric records started activities but does not launch them.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                nextStarted(main.getApplication(), LoginActivity.class)).setup().get();
        LoginManager.setStandInAccount(new AccessToken("fb-token", "fb1"));
        // Google is cleared so that only the Facebook account can complete this login.
        GoogleSignIn.setStandInAccount(null);
        tap(login, login.findViewById(R.id.loginLeft));
        assertTrue("the Facebook login ends the screen", awaitTrue(login::isFinishing));
        assertEquals("signed in and synced", 16, shadowOf(login).getResultCode());
        // Reset so that the Facebook account does not carry over into later tests.
        LoginManager.setStandInAccount(null);
    }
}
