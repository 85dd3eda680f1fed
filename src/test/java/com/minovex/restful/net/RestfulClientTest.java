/*
 * Builds requests with RestfulRequestBuilder, runs them on a plain OkHttpClient against
 * StubGameServer.url() and parses the answers with RestfulParser. setUp clears SessionCache, so
 * every test starts logged out. The tests cover a category page, the empty page that ends paging,
 * a category that does not exist, the user check with and without a login, logout, and banners.
 */
package com.minovex.restful.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.minovex.data.db.entities.ImgEntity;
import com.minovex.restful.bean.LoginRequest;
import com.minovex.restful.bean.LoginResponse;
import com.minovex.restful.bean.RestfulResponse;
import com.minovex.restful.bean.banner.BannerResp;
import com.minovex.server.StubGameServer;

import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The restful client code against the stand-in server: a category's picture page, paging to its
 * end, the login session and the answers the code treats as errors.
 */
@RunWith(RobolectricTestRunner.class)
public class RestfulClientTest {
    /**
     * OkHttpClient keeps no cookies by default. The check that succeeds after login therefore
     * depends on what the builder adds from SessionCache.
     */
    private final OkHttpClient client = new OkHttpClient();
    private String baseUrl;

    @Before
    public void setUp() {
        baseUrl = StubGameServer.url();
        // SessionCache is shared across tests, so clearing it keeps a login from an earlier test
        // out of this one.
        SessionCache.clear();
    }

    /**
     * Runs the call synchronously. The caller owns the Response and closes it when only the status
     * code is needed.
     */
    private Response execute(Request request) throws Exception {
        return client.newCall(request).execute();
    }

    @Test
    public void categoryPageIsParsedIntoPictures() throws Exception {
        // The fourth argument selects the page: 0 here gives two pictures, and 1 in the next test
        // gives an empty list.
        RestfulResponse response = RestfulParser.parse(
                execute(RestfulRequestBuilder.build(baseUrl, "animals", 40, 0, false, false, 0)),
                RestfulResponse.class, new RestfulParser.ParseCallback());
        assertNotNull(response);
        assertTrue(response.isValid());
        List<ImgEntity> imgs = response.getData().getImgs();
        assertEquals(2, imgs.size());
        assertEquals("p001", imgs.get(0).getId());
        // The png field holds an absolute URL on the server's base URL.
        assertEquals(baseUrl + "/img/p001.png", imgs.get(0).getPng());
    }

    @Test
    public void laterPageIsEmptySoPagingEnds() throws Exception {
        RestfulResponse response = RestfulParser.parse(
                execute(RestfulRequestBuilder.build(baseUrl, "animals", 40, 1, false, false, 0)),
                RestfulResponse.class, new RestfulParser.ParseCallback());
        assertTrue(response.isValid());
        assertTrue(response.getData().getImgs().isEmpty());
    }

    @Test
    public void unknownCategoryGivesNull() throws Exception {
        // An unknown category parses to null instead of throwing, so callers must handle null.
        assertNull(RestfulParser.parse(
                execute(RestfulRequestBuilder.build(baseUrl, "nothing", 40, 0, false, false, 0)),
                RestfulResponse.class, new RestfulParser.ParseCallback()));
    }

    @Test
    public void userCheckWithoutSessionIsExpired() throws Exception {
        Response response = execute(RestfulRequestBuilder.buildUserCheckRequest(baseUrl));
        // The body is not needed, so closing the response frees the connection; the status code
        // can still be read after close.
        response.close();
        assertEquals(401, response.code());
        // Without a session the sync answer also parses to null.
        assertNull(RestfulParser.parse(execute(RestfulRequestBuilder.buildSyncRequest(baseUrl)), LoginResponse.class));
    }

    @Test
    public void loginKeepsTheSessionForLaterRequests() throws Exception {
        LoginRequest request = new LoginRequest();
        request.setToken("token");
        request.setUid("uid");
        request.setPlatform("google");
        LoginResponse login = RestfulParser.parse(execute(RestfulRequestBuilder.buildLoginRequest(baseUrl, request)), LoginResponse.class);
        assertTrue(login.isSuccess());
        assertEquals("u_stub", login.getData().getUser().getId());
        // Once the login answer is parsed, SessionCache holds a session, and later requests carry
        // it.
        assertNotNull(SessionCache.get());

        Response check = execute(RestfulRequestBuilder.buildUserCheckRequest(baseUrl));
        check.close();
        assertEquals(200, check.code());

        // A 401 is expected once the server-side logout has run and the local cache has been
        // cleared.
        execute(RestfulRequestBuilder.buildLogoutRequest(baseUrl)).close();
        SessionCache.clear();
        Response after = execute(RestfulRequestBuilder.buildUserCheckRequest(baseUrl));
        after.close();
        assertEquals(401, after.code());
    }

    @Test
    public void bannersAreParsed() throws Exception {
        BannerResp resp = RestfulParser.parse(execute(RestfulRequestBuilder.buildBannerRequest(baseUrl)), BannerResp.class);
        assertTrue(resp.isSuccess());
        assertFalse(resp.isEmpty());
        // A banner link uses the app's own scheme to point at a category.
        assertEquals("pbn://category?category_key=shapes", resp.getData().getBanners()[0].getLink());
    }
}
