/*
 * Robolectric tests of gMInitEn against the test server, with a fresh server and activity for each
 * test. A test sets fields on server.settings to shape the init answer, then starts init with a
 * new Recorder. It drives the main looper through SdkTestSupport until the game's callback fires
 * or a dialog shows. The error tests point the host at a closed port or remove the active network,
 * then check the error code, the tip and the retry timing.
 */
package com.en.gm.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.en.gm.EnGMMainSDK;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.sdk.dialog.UpdateView;
import com.en.gm.sdk.flow.MInitFlow;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.view.common.CWTipsDialog;
import com.en.gm.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;

/**
 * gMInitEn against the stand-in server: the game's callback, the update screen, the guide tip,
 * server errors, an unreachable server and no network.
 */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private StandInServer server;
    private Activity activity;
    /**
     * Replaced by each init() call, so answers to an earlier init stay in the old instance.
     */
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        // The init lock is static: a forced update in an earlier test of this class never lets go of it.
        MInitFlow.setInitLock(false);
        // startServer also repoints the static hosts, undoing a closed host left by an earlier
        // test.
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void init() {
        recorder = new Recorder();
        EnGMMainSDK.getInstance().gMInitEn(activity, "key", recorder);
    }

    private void initAndWait() {
        init();
        assertTrue(SdkTestSupport.waitFor(() -> !recorder.calls.isEmpty()));
        // Settling after the first answer gives a second, late answer the chance to arrive before
        // the count is checked; exactly one is expected.
        SdkTestSupport.settle();
        assertEquals(1, recorder.calls.size());
    }

    @Test
    public void initAnswersTheGameOnceAndAgainOnASecondInit() throws Exception {
        // Each setting shapes part of the answer checked below: extraData comes back as adsData
        // and initState as state.
        server.settings.extraData = "{\"ad\":\"banner\"}";
        server.settings.initState = 3;
        server.settings.isXfc = true;
        server.settings.modifypwdUrl = "http://pwd.test/";
        initAndWait();
        assertTrue(recorder.last(), recorder.last().startsWith("onSuccess: "));
        // The success result is a JSON string following the "onSuccess: " prefix.
        JSONObject info = new JSONObject(recorder.last().substring("onSuccess: ".length()));
        assertEquals("banner", info.getJSONObject("adsData").getString("ad"));
        assertEquals(3, info.getInt("state"));
        assertEquals(1, server.received(StandInServer.CONF).size());
        assertTrue(EnGMData.getDuid().startsWith("DU"));
        assertTrue(EnGMData.getFwGameSwitchStatus());
        assertEquals("http://pwd.test/", EnGMData.getModifyPwdUrl());
        assertEquals("stand-in", EnGMData.getSdkGsy());
        // The Facebook app id is taken from the server's answer.
        assertEquals(server.settings.fbid, FBHelper.getInstance().getFBAppId());
        assertTrue(EnGMData.isInitFB() && EnGMData.isInitGG() && EnGMData.isInitYk());
        assertTrue(EnGMCore.isSdkInitialized());

        // The first recorder is kept to prove the second init does not call it again.
        Recorder first = recorder;
        // With no extra data and no state the second answer is an empty JSON object, and turning
        // isFbLogin off leaves Facebook uninitialised.
        server.settings.extraData = null;
        server.settings.initState = null;
        server.settings.isFbLogin = false;
        initAndWait();
        assertEquals("onSuccess: {}", recorder.last());
        assertFalse(EnGMData.isInitFB());
        assertEquals(1, first.calls.size());
        // Each init sends its own INIT request, and the server records both.
        assertEquals(2, server.received(EnGMHouUrl.INIT).size());
    }

    @Test
    public void optionalUpdateCanBeSkippedForcedUpdateCannot() {
        // utype 2 is an optional update: the dialog offers a later button, and init waits on it.
        server.settings.utype = 2;
        server.settings.uurl = "http://update.test/app";
        server.settings.uct = "Version 2 is out";
        init();
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.showingDialog() instanceof UpdateView));
        assertEquals("Version 2 is out", ((TextView) SdkTestSupport.view("cw_update_content")).getText().toString());
        // No answer reaches the game while the update screen shows.
        assertTrue(recorder.calls.isEmpty());
        SdkTestSupport.click("cw_update_ok");
        // OK opens the update URL, but the optional dialog stays up.
        assertEquals("http://update.test/app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(SdkTestSupport.showingDialog() instanceof UpdateView);
        // Choosing later lets init finish and closes the dialog.
        SdkTestSupport.click("cw_update_later");
        assertTrue(SdkTestSupport.waitFor(() -> !recorder.calls.isEmpty()));
        assertTrue(recorder.last().startsWith("onSuccess"));
        assertNull(SdkTestSupport.showingDialog());

        // utype 3 is a forced update: no later button, and neither OK nor back dismisses it or
        // answers the game.
        server.settings.utype = 3;
        init();
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.showingDialog() instanceof UpdateView));
        assertEquals(View.GONE, SdkTestSupport.view("cw_update_later").getVisibility());
        SdkTestSupport.click("cw_update_ok");
        SdkTestSupport.showingDialog().onBackPressed();
        SdkTestSupport.settle();
        assertTrue(SdkTestSupport.showingDialog() instanceof UpdateView);
        assertTrue(recorder.calls.isEmpty());
    }

    @Test
    public void guideTipShowsWithoutHoldingInitBack() {
        // Guide tip settings; init still answers first, and the tip shows after.
        server.settings.mptguide = true;
        server.settings.mptguideContent = "Follow our page";
        server.settings.mptguideUrl = "http://guide.test/";
        initAndWait();
        assertTrue(recorder.last().startsWith("onSuccess"));
        assertTrue(SdkTestSupport.showingDialog() instanceof CWTipsDialog);
        assertEquals("Follow our page", ((TextView) SdkTestSupport.view("cw_tips_content")).getText().toString());
        SdkTestSupport.click("cw_tips_confirm");
        // Confirming the tip opens the guide URL with ACTION_VIEW and closes the tip.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://guide.test/", opened.getDataString());
        assertNull(SdkTestSupport.showingDialog());
    }

    @Test
    public void serverErrorAnswers10001AndInitCanRunAgain() {
        // A server error message makes init fail with code 10001 and that message.
        server.settings.initErrorMsg = "server under maintenance";
        initAndWait();
        assertEquals("onFail: 10001 server under maintenance", recorder.last());
        // A server error is not retried.
        assertEquals(1, server.received(EnGMHouUrl.INIT).size());

        // Clearing the error lets the same client init again, so a failed init leaves no lock
        // behind.
        server.settings.initErrorMsg = null;
        initAndWait();
        assertTrue(recorder.last().startsWith("onSuccess"));
    }

    @Test
    public void unreachableServerAnswers10002AfterTwoRetries() throws Exception {
        // Binding to port 0 and closing at once yields a port with nothing listening, so every
        // connection is refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        String closed = "http://127.0.0.1:" + port;
        EnGMHouUrl.HOST = closed;
        CommonParamBuilder.setHost(closed);
        init();
        // The clock stands still: the first failure waits 1 s for its retry, the second 2 s.
        runWithoutClock();
        // The first attempt has failed, but its retry is not yet due, so the game has heard
        // nothing.
        assertTrue(recorder.calls.isEmpty());
        // Moving the clock 1 s releases the first retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        runWithoutClock();
        assertTrue(recorder.calls.isEmpty());
        // Moving the clock 2 s releases the second retry; after three failed attempts init answers
        // 10002.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(SdkTestSupport.waitFor(() -> !recorder.calls.isEmpty()));
        assertTrue(recorder.last(), recorder.last().startsWith("onFail: 10002 "));
    }

    /** Runs what is due on the main looper for 2 s without moving its clock. */
    private static void runWithoutClock() throws InterruptedException {
        // Two seconds of wall time give the background request time to be refused and post its
        // failure, while idle() runs only what is already due.
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void noNetworkShowsTheTipAndAnswers10002OnceConfirmed() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the active network can be restored for the second half.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, init shows a tip before sending any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        init();
        SdkTestSupport.settle();
        assertEquals("网络异常，请检查网络设置！", ((TextView) SdkTestSupport.view("cw_tips_content")).getText().toString());
        // The tip holds back the game's answer until it is confirmed.
        assertTrue(recorder.calls.isEmpty());
        SdkTestSupport.click("cw_tips_confirm");
        // Confirming answers 10002, and no config request ever went out.
        assertEquals("onFail: 10002 network error. please check.", recorder.last());
        assertTrue(server.received(StandInServer.CONF).isEmpty());

        // Back on the network by the time the tip is confirmed, init goes on.
        init();
        SdkTestSupport.settle();
        // The network comes back only after the tip is up. The check happens on confirm, so init
        // goes on and succeeds.
        shadowOf(cm).setActiveNetworkInfo(network);
        SdkTestSupport.click("cw_tips_confirm");
        assertTrue(SdkTestSupport.waitFor(() -> !recorder.calls.isEmpty()));
        assertTrue(recorder.last().startsWith("onSuccess"));
    }
}
