/*
 * Checks the reports the SDK sends when an account or role changes. These are events posted to the
 * server's EVENT_POST and THIRD_PARTY_POST endpoints, Adjust events tracked with their tokens,
 * role data kept in EnGMData, and the answers the game's callbacks receive. Every test starts a
 * server, initialises the SDK on a bare Activity and empties Adjust's tracked list, and tearDown
 * stops the server. submit sends a role report for role r1 "Hero", level 12, on server s1
 * "Server1" with the given type, and showLogin opens the login screen. Reports travel
 * asynchronously, so tests poll with waitFor before reading server.lastReceived.
 */
package com.en.gm.sdk;

import static com.en.gm.SdkTestSupport.click;
import static com.en.gm.SdkTestSupport.registerAndLogin;
import static com.en.gm.SdkTestSupport.settle;
import static com.en.gm.SdkTestSupport.showingDialog;
import static com.en.gm.SdkTestSupport.type;
import static com.en.gm.SdkTestSupport.view;
import static com.en.gm.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.en.gm.EnGMMainSDK;
import com.en.gm.EnGMQuantity;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.param.EnGMSubmitData;
import com.en.gm.sdk.dialog.TNNoticeDialog;
import com.en.gm.sdk.dialog.VisitorLoginTipsDialog;
import com.en.gm.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Role-data, RBI and third-party reports: what reaches the stand-in server, Adjust and the game.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmitTest {

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(activity, "key");
        // Cleared after init so that token lists hold only events from the test body and can be
        // compared exactly.
        Adjust.clearTrackedEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * waitFor polls until a dialog is showing, and the assertion fails if none ever appears.
     */
    private void showLogin(Recorder login) {
        EnGMMainSDK.getInstance().gMLoginEn(activity, login);
        assertTrue(waitFor(() -> showingDialog() != null));
    }

    /**
     * Event tokens in tracking order, so a test can check both which events were tracked and their
     * sequence.
     */
    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            tokens.add(event.getEventToken());
        }
        return tokens;
    }

    /**
     * Returns the Recorder at once. A failed precondition answers synchronously, while a report
     * that is sent answers later and must be awaited.
     */
    private Recorder submit(String type) {
        Recorder submit = new Recorder();
        EnGMMainSDK.getInstance().gMSubmitDataEn(activity, new EnGMSubmitData.SubmitBuilder()
                .submitType(type).submitRoleId("r1").submitRoleName("Hero").submitRoleLevel(12)
                .submitServerId("s1").submitServerName("Server1").build(), submit);
        return submit;
    }

    @Test
    public void newAccountReportsRegAndCreateRoleReachesServerAndAdjust() throws Exception {
        // A new account produces a reg report to THIRD_PARTY_POST along with the Adjust reg token,
        // then an sdk-login event to EVENT_POST. Both name the account.
        registerAndLogin(activity, "ann", "pw1");
        assertTrue(waitFor(() -> adjustTokens().contains("ADJUST_REG_EVENT_TOKEN")));
        JSONObject reg = server.lastReceived(EnGMHouUrl.THIRD_PARTY_POST);
        assertEquals("reg", reg.getString("event"));
        assertEquals("ann", reg.getString("uname"));
        assertTrue(waitFor(() -> server.lastReceived(EnGMHouUrl.EVENT_POST) != null));
        JSONObject sdkLogin = server.lastReceived(EnGMHouUrl.EVENT_POST);
        assertEquals(EnGMQuantity.SUBMIT_TYPE_SDK_LOGIN, sdkLogin.getString("event"));
        assertEquals("ann", sdkLogin.getString("uname"));

        // A create submit sends the role fields as dsid, dsname, drid, drname and drlevel. It
        // stores them in EnGMData, with the level kept as the string "12", and tracks the
        // role-create token after the reg token.
        Recorder submit = submit(EnGMQuantity.SUBMIT_TYPE_CREATE);
        assertTrue(waitFor(() -> submit.last() != null));
        assertEquals("onSuccess: submit success.", submit.last());
        JSONObject create = server.lastReceived(EnGMHouUrl.EVENT_POST);
        assertEquals("create", create.getString("event"));
        assertEquals("s1", create.getString("dsid"));
        assertEquals("Server1", create.getString("dsname"));
        assertEquals("r1", create.getString("drid"));
        assertEquals("Hero", create.getString("drname"));
        assertEquals(12, create.getInt("drlevel"));
        assertEquals("ann", create.getString("uname"));
        assertEquals("r1", EnGMData.getGameRoleId());
        assertEquals("Hero", EnGMData.getGameRoleName());
        assertEquals("12", EnGMData.getGameRoleLevel());
        assertEquals("s1", EnGMData.getGameServerId());
        assertEquals("Server1", EnGMData.getGameServerName());
        assertEquals(List.of("ADJUST_REG_EVENT_TOKEN", "ADJUST_ROLE_CREATE_EVENT_TOKEN"), adjustTokens());
    }

    @Test
    public void keptAccountLoginReportsLogin() throws Exception {
        // An existing account that logs in through the form (id_9 name, id_10 password, id_14
        // submit) reports login rather than reg, and only the login token reaches Adjust.
        server.addAccount("old", "pw9");
        Recorder login = new Recorder();
        showLogin(login);
        type("id_9", "old");
        type("id_10", "pw9");
        click("id_14");
        assertTrue(waitFor(() -> login.last() != null));
        assertTrue(waitFor(() -> adjustTokens().contains("ADJUST_LOGIN_EVENT_TOKEN")));
        assertEquals("login", server.lastReceived(EnGMHouUrl.THIRD_PARTY_POST).getString("event"));
        assertEquals(List.of("ADJUST_LOGIN_EVENT_TOKEN"), adjustTokens());
    }

    @Test
    public void submitNeedsInitAndLogin() {
        // The login screen is up: the game asked to log in and no one has yet.
        showLogin(new Recorder());
        // Without a login the answer is "sdk not login". With init forced off it becomes "sdk not
        // initial" even though no one is logged in, so the init check runs before the login check.
        Recorder submit = submit(EnGMQuantity.SUBMIT_TYPE_CREATE);
        assertEquals("onFail: 10005 sdk not login.", submit.last());
        // The init flag is restored in finally so that a failed assertion does not leave later
        // tests uninitialised.
        EnGMCore.setSdkInitialized(false);
        try {
            assertEquals("onFail: 10005 sdk not initial.", submit(EnGMQuantity.SUBMIT_TYPE_ENTER).last());
        } finally {
            EnGMCore.setSdkInitialized(true);
        }
        // settle() lets any pending async work finish before the test checks that nothing reached
        // the server, EnGMData or Adjust.
        settle();
        assertTrue(server.received(EnGMHouUrl.EVENT_POST).isEmpty());
        assertNull(EnGMData.getGameRoleId());
        assertTrue(Adjust.getTrackedEvents().isEmpty());
    }

    @Test
    public void rbiReachesServerWithoutLoginAndFromGuestSave() throws Exception {
        // RBI events need no login. The first goes out with an empty uid, and its ext is passed
        // through unchanged as a string.
        EnGMMainSDK.getInstance().gMSubmitRBIEn(activity, "loading3", "{\"step\":3}");
        assertTrue(waitFor(() -> server.lastReceived(EnGMHouUrl.EVENT_POST) != null));
        JSONObject rbi = server.lastReceived(EnGMHouUrl.EVENT_POST);
        assertEquals("loading3", rbi.getString("event"));
        assertEquals("{\"step\":3}", rbi.getString("ext"));
        assertEquals("", rbi.getString("uid"));

        Recorder login = new Recorder();
        showLogin(login);
        // id_21 starts a guest login and id_61 confirms the VisitorLoginTipsDialog. After that, a
        // second EVENT_POST carries the event loading5, with a JSON ext whose loading5 key holds
        // the expected label.
        click("id_21");
        assertTrue(waitFor(() -> showingDialog() instanceof VisitorLoginTipsDialog));
        click("id_61");
        assertTrue(waitFor(() -> server.received(EnGMHouUrl.EVENT_POST).size() >= 2));
        JSONObject guest = server.received(EnGMHouUrl.EVENT_POST).get(1);
        assertEquals("loading5", guest.getString("event"));
        assertEquals("游客注册", new JSONObject(guest.getString("ext")).getString("loading5"));
    }

    @Test
    public void answerWithPkgOpensStoreAndWithNurlShowsNotice() throws Exception {
        registerAndLogin(activity, "cat", "pw1");
        // A submit answer with pkg set still succeeds, and it opens the market details page for
        // that package.
        server.settings.pkg = "com.other.game";
        Recorder first = submit(EnGMQuantity.SUBMIT_TYPE_ENTER);
        assertTrue(waitFor(() -> first.last() != null));
        assertEquals("onSuccess: submit success.", first.last());
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.other.game", store.getDataString());

        // With pkg cleared and nurl set, the answer shows a TNNoticeDialog whose WebView loads
        // nurl. The submit callback stays unanswered both while the dialog shows and after
        // cw_notice_close.
        server.settings.pkg = null;
        server.settings.nurl = "https://notice.example/n1";
        Recorder second = submit(EnGMQuantity.SUBMIT_TYPE_ENTER);
        assertTrue(waitFor(() -> showingDialog() instanceof TNNoticeDialog));
        Dialog notice = showingDialog();
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) view("cw_notice_content")).getChildAt(0)).getChildAt(0);
        assertEquals("https://notice.example/n1", shadowOf(web).getLastLoadedUrl());
        settle();
        assertNull(second.last());
        click("cw_notice_close");
        assertFalse(notice.isShowing());
        assertNull(second.last());
    }

    @Test
    public void paidOrderReportsPayWithRevenue() throws Exception {
        // Billing is reset and set to approve the next purchase. Adjust is cleared after login so
        // that the reg and login events do not enter the token lists.
        BillingClient.resetForTests();
        registerAndLogin(activity, "dan", "pw1");
        Adjust.clearTrackedEvents();
        // Putting ADJUST_PURCHASE_TOKEN into the app's meta-data makes the SDK also track a
        // purchase event under that token.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putString("ADJUST_PURCHASE_TOKEN", "purchase-tok");
        BillingClient.approveNextPurchase();
        Recorder pay = new Recorder();
        EnGMMainSDK.getInstance().gMPayEn(activity, new EnGMPayBean.PayBuilder().payGoodsId("gem60")
                .payMoney(6.48f).payOrderId("o1").payOrderName("gem60").build(), pay);
        assertTrue(waitFor(() -> adjustTokens().contains("ADJUST_ORDER_EVENT_TOKEN")));
        assertTrue(pay.last(), pay.last().startsWith("onSuccess"));
        assertEquals("pay", server.lastReceived(EnGMHouUrl.THIRD_PARTY_POST).getString("event"));
        // The purchase event's revenue equals EnGMData's current pay money parsed as a double, in
        // USD, and the pay event carries the same revenue. If a token was never tracked, indexOf
        // gives -1 and get throws.
        AdjustEvent purchase = Adjust.getTrackedEvents().get(adjustTokens().indexOf("purchase-tok"));
        assertEquals(Double.parseDouble(EnGMData.getCurrentMPayMoney()), purchase.getRevenue(), 0.001);
        assertEquals("USD", purchase.getCurrency());
        AdjustEvent order = Adjust.getTrackedEvents().get(adjustTokens().indexOf("ADJUST_PAY_EVENT_TOKEN"));
        assertEquals(purchase.getRevenue(), order.getRevenue(), 0.001);
        assertEquals("USD", order.getCurrency());
    }
}
