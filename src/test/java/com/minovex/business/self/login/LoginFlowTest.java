package com.minovex.business.self.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.minovex.business.self.login.bean.FirebaseLoginInfo;
import com.minovex.business.self.login.bean.ThirdPlatform;
import com.minovex.cloud.user.CloudUserHelper;
import com.minovex.restful.net.SessionCache;
import com.minovex.server.StubGameServer;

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

    private static void waitFor(List<?> list, int size) throws InterruptedException {
        for (int i = 0; i < 200 && list.size() < size; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void standInAccountLogsInAndOut() throws Exception {
        StubGameServer.start();
        SessionCache.clear();
        FirebaseLoginInfo account = new FirebaseLoginInfo(FirebaseAuth.getInstance()
                .signInWithCredential(GoogleAuthProvider.getCredential("google-token", null))
                .getResult().getUser(), ThirdPlatform.google);
        List<Object> results = new ArrayList<>();
        PbnLoginLogic logic = new PbnLoginLogic(results::add, results::add, results::add);
        logic.login(account);
        waitFor(results, 2);

        PbnLoginLogic.LoginData data = (PbnLoginLogic.LoginData) results.get(0);
        assertEquals("u_stub", data.response.getData().getUser().getId());
        assertNotNull(((PbnLoginLogic.LoginSession) results.get(1)).badges);
        assertNotNull(SessionCache.get());

        CloudUserHelper.updateUser(data.response.getData().getSyncTime(), data.response.getData().getUser());
        assertEquals("u_stub", CloudUserHelper.getUserId());
        PbnLoginLogic.logout();
        for (int i = 0; i < 200 && CloudUserHelper.getUserId() != null; i++) {
            Thread.sleep(25);
        }
        assertNull(CloudUserHelper.getUserId());
        assertNull(SessionCache.get());
    }

    @Test
    public void googleSignInWithoutAccountFails() {
        GoogleSignIn.setStandInAccount(null);
        List<TLoginException> errors = new ArrayList<>();
        GoogleLogin login = new GoogleLogin(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 17,
                account -> { }, errors::add);
        login.handleResult(new Intent());
        assertEquals(1, errors.size());
        assertEquals(TLoginException.R_GOOGLE_API_EXCEPTION_FAIL, errors.get(0).code);
    }
}
