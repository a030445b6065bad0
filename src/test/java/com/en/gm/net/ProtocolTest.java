/*
 * Robolectric tests that drive the real request path end to end. The main test starts the test
 * server and inits the SDK, which stores the device id the server hands out. It then posts the
 * project's param objects through x.http(). The post helper turns the asynchronous callback into a
 * return value by running the main looper until onSuccess or onError fills a one-slot array. A
 * second test checks that the URL builder encodes reserved characters.
 */
package com.en.gm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;

import com.en.gm.SdkTestSupport;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.params.AccountLoginParam;
import com.en.gm.net.params.AccountRegParam;
import com.en.gm.net.params.FeiLParam;
import com.en.gm.sdk.EnGMData;
import com.en.gm.server.StandInServer;
import com.en.gm.x.common.Callback;
import com.en.gm.x.http.RequestParams;
import com.en.gm.x.x;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/**
 * The client's protocol against the stand-in server: the project's param classes posted through
 * x.http(), the answers decrypted by EnGMResponseParser.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {

    /**
     * Set only by the test that starts a server, so stopServer checks it for null.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void registerAndLoginAnswerThroughTheEncryptedProtocol() throws Exception {
        server = SdkTestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(activity, "key");
        // Init sends exactly one config request to the server.
        assertEquals(1, server.received(StandInServer.CONF).size());

        Object reg = post(new AccountRegParam("ann", "pw1"));
        // state 1 marks success. The data field is itself a JSON string and is parsed again to
        // read its fields.
        assertEquals(1, ((EnGMResponse) reg).state);
        assertEquals("ann", new JSONObject(((EnGMResponse) reg).data).getString("uname"));
        // The server's record of the request body for that path shows the fields the client sent,
        // including ones added to every request.
        JSONObject sent = server.lastReceived(EnGMHouUrl.ACCOUNT_REG);
        assertEquals("pw1", sent.getString("upwd"));
        assertEquals("1001", sent.getString("gid"));
        // The device id init got from the server goes with every later request.
        assertEquals(EnGMData.getDuid(), sent.getString("duid"));
        assertTrue(sent.getString("duid").startsWith("DU"));

        Object ok = post(new AccountLoginParam("ann", "pw1"));
        // Logging in to the account just registered returns the same uid.
        assertEquals(new JSONObject(((EnGMResponse) reg).data).getString("uid"),
                new JSONObject(((EnGMResponse) ok).data).getString("uid"));

        Object bad = post(new AccountLoginParam("ann", "bad"));
        // A wrong password arrives through onError as XLSSServerException. getServerMsg holds the
        // server's message, and getMessage holds the raw answer JSON with state 0.
        XLSSServerException error = (XLSSServerException) bad;
        assertEquals("wrong password", error.getServerMsg());
        assertEquals(0, new JSONObject(error.getMessage()).getInt("state"));
    }

    /** Posts the params and returns the EnGMResponse or the error the callback got. */
    private static Object post(RequestParams params) {
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals.
        Object[] result = new Object[1];
        x.http().post(params, new Callback.CommonCallback<EnGMResponse>() {
            @Override
            public void onSuccess(EnGMResponse response) {
                result[0] = response;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                result[0] = ex;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
        // Waits until onSuccess or onError fills the slot. onCancelled and onFinished leave it
        // empty, so a cancelled request fails the test after 15 s.
        assertTrue(SdkTestSupport.waitFor(() -> result[0] != null));
        return result[0];
    }

    @Test
    public void urlParamsKeepReservedCharactersInTheirValues() {
        HashMap<String, String> params = new HashMap<>();
        // The value contains &, =, a space and +, each of which would split or change it if left
        // unencoded; parsing the URL back must return the original.
        params.put("drname", "A&b=c d+e");
        Uri url = Uri.parse(FeiLParam.buildUrlParams("https://page.test/p", params));
        assertEquals("A&b=c d+e", url.getQueryParameter("drname"));
    }
}
