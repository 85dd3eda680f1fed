/*
 * Tests the A/B config path against StubGameServer. An HTTP GET with query parameters returns JSON
 * that Gson turns into ABTestDataBean, and an unknown path gives null instead of a body.
 * LocalConfigStore saves the raw JSON string in the application's storage and loads it back.
 */
package com.minovex.abtest.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.minovex.abtest.model.ABTestDataBean;
import com.minovex.library.base.GsonUtil;
import com.minovex.server.StubGameServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The A/B config loads from the stand-in server through AbTestHttpClient and parses into
 * ABTestDataBean; the local copy round-trips through LocalConfigStore.
 */
@RunWith(RobolectricTestRunner.class)
public class AbTestConfigTest {

    @Test
    public void configLoadsAndParses() {
        Map<String, String> params = new HashMap<>();
        params.put("abTestGroupId", "7");
        params.put("configVersion", "0");
        // The group id and config version 0 go in as query parameters; the assertions below pin
        // what StubGameServer returns for them, configVersion "1" and imageGroupNum "c".
        String json = AbTestHttpClient.httpGet(StubGameServer.url() + "/abtest/config", params);
        assertNotNull(json);
        ABTestDataBean bean = GsonUtil.getGson().fromJson(json, ABTestDataBean.class);
        assertEquals("1", bean.getData().getConfigVersion());
        assertEquals("c", bean.getData().getData().get("imageGroupNum"));
    }

    @Test
    public void missingConfigGivesNull() {
        assertNull(AbTestHttpClient.httpGet(StubGameServer.url() + "/abtest/none", new HashMap<>()));
    }

    @Test
    public void localCopyRoundTrips() {
        Context context = RuntimeEnvironment.getApplication();
        // load gives null before anything has been saved, which relies on this test's storage
        // starting empty.
        assertNull(LocalConfigStore.load(context));
        LocalConfigStore.save(context, "{\"data\":{}}");
        assertEquals("{\"data\":{}}", LocalConfigStore.load(context));
    }
}
