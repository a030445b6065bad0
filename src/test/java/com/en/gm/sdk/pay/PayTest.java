/*
 * Drives the SDK's pay entry point end to end after a real login on the login screen, with
 * StandInServer answering HTTP and the BillingClient and Adjust classes recording billing and
 * tracking. Each test sets server settings or billing approval, calls pay(), then waits on the
 * Recorder, on server request counts, on dialogs or on started activities. Billing state, Adjust
 * events and lastPay outlive a single test. So setUp resets the first two, each test starts a new
 * server, and pay() spaces its requests beyond the SDK's one-second drop window.
 */
package com.en.gm.sdk.pay;

import static com.en.gm.SdkTestSupport.click;
import static com.en.gm.SdkTestSupport.showingDialog;
import static com.en.gm.SdkTestSupport.textOf;
import static com.en.gm.SdkTestSupport.type;
import static com.en.gm.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.en.gm.EnGMMainSDK;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.VisitorLoginTipsDialog;
import com.en.gm.sdk.pay.google.GoogleOrderEnity;
import com.en.gm.sdk.track.Track;
import com.en.gm.sdk.view.common.CWConfirmDialog;
import com.en.gm.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * Pay: Google Play billing, the web pay page, the order query and Track.trackPay, against the
 * stand-in server and the billing stand-in, after init and login.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * Page URL handed to the server as webPayTips; the web tests compare the started activity's
     * webUrl extra against it.
     */
    private static final String PAGE = "https://pay.test/page?o=1";
    /** MPayFlow drops a request within 1000 ms of the last one; the flow lives as long as the JVM. */
    private static long lastPay;

    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // BillingClient and Adjust keep static state, so approvals, owned purchases and tracked
        // events from an earlier test are cleared before this one.
        BillingClient.resetForTests();
        Adjust.clearTrackedEvents();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(activity, "nazhenen");
        // Lets the work started by initSdk finish before the test logs in or counts requests.
        SdkTestSupport.settle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Logs in on the login screen: registers ann, or plays as guest. */
    private void login(boolean guest) {
        Recorder login = new Recorder();
        EnGMMainSDK.getInstance().gMLoginEn(activity, login);
        assertTrue(waitFor(() -> showingDialog() != null));
        if (guest) {
            click("id_21");
            assertTrue(waitFor(() -> showingDialog() instanceof VisitorLoginTipsDialog));
            click("id_61");
        } else {
            click("id_15");
            type("id_24", "ann");
            type("id_25", "pw1");
            click("id_29");
        }
        // Login answers the Recorder asynchronously, so the test waits for an answer before
        // requiring onSuccess; the answer's own text becomes the failure message.
        assertTrue(waitFor(() -> login.last() != null));
        assertTrue(login.last(), login.last().startsWith("onSuccess"));
        SdkTestSupport.settle();
    }

    /**
     * Keeps calls at least 1100 ms apart to clear MPayFlow's 1000 ms window. With lastPay at 10000
     * and the clock at 10300, wait is 800 ms, so this call lands 1100 ms after the last. lastPay
     * is static because JUnit builds a new PayTest for every test, while the window spans the JVM.
     */
    private Recorder pay(Recorder recorder) throws InterruptedException {
        long wait = lastPay + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        // Stamped before the call, so the next call measures its gap from this one even if this
        // one is dropped.
        lastPay = System.currentTimeMillis();
        // Always the same order: 6.48 for gem60, which the tests look for as the money string
        // "6.48" and as Adjust revenue.
        EnGMPayBean bean = new EnGMPayBean.PayBuilder().payOrderId("game-1").payMoney(6.48f)
                .payGoodsId("gem60").payOrderName("60 gems").payExt("ext").payRoleId("r1")
                .payRoleName("Hero").payRoleLevel(12).payServerId("s1").payServerName("S1").build();
        EnGMMainSDK.getInstance().gMPayEn(activity, bean, recorder);
        return recorder;
    }

    /**
     * Requests StandInServer has received on the path so far in this test.
     */
    private int count(String path) {
        return server.received(path).size();
    }

    /**
     * First tracked Adjust event with the purchase token, or null while none has been tracked;
     * tests poll it through waitFor.
     */
    private AdjustEvent purchaseEvent() {
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            if ("ADJUST_PURCHASE_EVENT_TOKEN".equals(event.getEventToken())) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void approvedPurchaseIsReportedConsumedAndQueried() throws Exception {
        login(false);
        // BillingClient approves the next purchase flow, so the purchase goes on to the report and
        // consume steps.
        BillingClient.approveNextPurchase();
        // The game's callback runs before the order query, which must store the amount again.
        Recorder game = pay(new Recorder() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                EnGMData.setCurrentMPayMoney(null);
            }
        });
        assertTrue(waitFor(() -> game.last() != null));
        assertEquals("onSuccess: pay success, enjoy the game!", game.last());

        // The order id the SDK kept from the order request; the sbuy order, the query and the paid
        // flag are all checked against it.
        String moid = EnGMData.getCurrentMPayOrder();
        assertEquals("6.48", server.lastReceived(EnGMHouUrl.M_PAY_ORDER).getString("money"));
        assertEquals(moid, server.lastReceived(EnGMHouUrl.S_PAY_ORDER).getString("moid"));
        JSONObject report = server.lastReceived(EnGMHouUrl.GOOGLE_PAY);
        assertEquals(report.getString("uuid"), new JSONObject(report.getString("verify")).getString("obfuscatedAccountId"));
        assertTrue(server.isOrderPaid(moid));
        // Owned purchases empty out once the reported purchase is consumed.
        assertTrue(waitFor(() -> BillingClient.ownedPurchases().isEmpty()));

        // Passes only after the order query restores the amount the callback cleared, and that
        // query must name the same order.
        assertTrue(waitFor(() -> "6.48".equals(EnGMData.getCurrentMPayMoney())));
        assertEquals(moid, server.lastReceived(EnGMHouUrl.MPAY_QUERY).getString("moid"));
        assertTrue(waitFor(() -> purchaseEvent() != null));
        // A delta of 1e-9 needs revenue of exactly 6.48 as a double: the float 6.48f widened would
        // be about 6.480000019, off by roughly 1.9e-8.
        assertEquals(6.48, purchaseEvent().getRevenue(), 1e-9);
        // Exactly one answer: the query and tracking that follow success never call the game
        // again.
        assertEquals(1, game.calls.size());
    }

    @Test
    public void unapprovedPurchaseEndsWithNothingOwnedAndNoAnswer() throws Exception {
        login(false);
        Recorder game = pay(new Recorder());
        // Without approveNextPurchase the flow still reaches order/sbuy once, then stops: no
        // answer, nothing owned, no report, and the order stays unpaid.
        assertTrue(waitFor(() -> count(EnGMHouUrl.S_PAY_ORDER) == 1));
        SdkTestSupport.settle();
        assertTrue(game.calls.isEmpty());
        assertTrue(BillingClient.ownedPurchases().isEmpty());
        assertEquals(0, count(EnGMHouUrl.GOOGLE_PAY));
        assertFalse(server.isOrderPaid(EnGMData.getCurrentMPayOrder()));

        // A second request within a second of the last one is dropped.
        lastPay = 0;
        // With lastPay reset to 0, pay() skips its sleep, so this call comes well within 1000 ms
        // of the first and M_PAY_ORDER stays at one.
        pay(new Recorder());
        SdkTestSupport.settle();
        assertEquals(1, count(EnGMHouUrl.M_PAY_ORDER));
    }

    @Test
    public void refusedReportIsKeptAndSentAgainOnTheNextQuery() throws Exception {
        login(false);
        // Any non-null refusePurchaseMsg makes the server refuse the Google Play report with that
        // text.
        server.settings.refusePurchaseMsg = "refused";
        BillingClient.approveNextPurchase();
        Recorder game = pay(new Recorder());
        assertTrue(waitFor(() -> game.last() != null));
        assertEquals("onFail: 10001 Delivery failed, please log in again!", game.last());
        assertTrue(waitFor(() -> BillingClient.ownedPurchases().isEmpty()));
        SdkTestSupport.settle();
        // The refused report went out three times during this one pay, yet only one row is kept
        // below.
        assertEquals(3, count(EnGMHouUrl.GOOGLE_PAY));
        String uuid = server.lastReceived(EnGMHouUrl.GOOGLE_PAY).getString("uuid");
        // The refused purchase stays in the LitePal table under the uuid of the last report.
        List<GoogleOrderEnity> kept = LitePal.findAll(GoogleOrderEnity.class);
        assertEquals(1, kept.size());
        assertEquals(uuid, kept.get(0).getUuid());
        String moid = EnGMData.getCurrentMPayOrder();
        assertFalse(server.isOrderPaid(moid));

        // Refused again: still one row for the order.
        TPay.doQueryInventory(activity);
        // Each inventory query sends the kept report once more, moving the count from 3 to 4.
        assertTrue(waitFor(() -> count(EnGMHouUrl.GOOGLE_PAY) == 4));
        SdkTestSupport.settle();
        assertEquals(1, LitePal.findAll(GoogleOrderEnity.class).size());

        server.settings.refusePurchaseMsg = null;
        // With the refusal lifted, the next query's report is accepted, the row is removed and the
        // order turns paid under the same uuid.
        TPay.doQueryInventory(activity);
        assertTrue(waitFor(() -> LitePal.findAll(GoogleOrderEnity.class).isEmpty()));
        assertTrue(server.isOrderPaid(moid));
        assertEquals(uuid, server.lastReceived(EnGMHouUrl.GOOGLE_PAY).getString("uuid"));
        // The late delivery does not call the game again; it heard only the failure.
        assertEquals(1, game.calls.size());
    }

    @Test
    public void webPayGoesStraightToThePageAndClosingAnswersUnknown() throws Exception {
        login(false);
        // webPayCode 0 with a page URL sends the player straight to PayWebActivity, with no choice
        // dialog and no sbuy order.
        server.settings.webPayTips = PAGE;
        server.settings.webPayCode = 0;
        Recorder game = pay(new Recorder());
        assertTrue(waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("webUrl"));
        SdkTestSupport.settle();
        assertNull(showingDialog());
        assertEquals(0, count(EnGMHouUrl.S_PAY_ORDER));

        // Builds the page from the very intent the SDK started, so its extras are exactly what the
        // SDK put there.
        ActivityController<PayWebActivity> web = Robolectric.buildActivity(PayWebActivity.class, page).setup();
        web.get().findViewById(com.en.gm.x.utils.base.ResUtil.getID("id_63", web.get())).performClick();
        assertTrue(web.get().isFinishing());
        // Cleared after finish and before destroy, so the later wait for "6.48" shows an order
        // query ran once the page closed.
        EnGMData.setCurrentMPayMoney(null);
        web.pause().stop().destroy();
        // Closing the page answers the game with onSuccess and a status-unknown text rather than a
        // failure.
        assertEquals("onSuccess: 支付状态未知，请游戏端按需发货", game.last());
        assertTrue(waitFor(() -> "6.48".equals(EnGMData.getCurrentMPayMoney())));
        assertEquals(EnGMData.getCurrentMPayOrder(), server.lastReceived(EnGMHouUrl.MPAY_QUERY).getString("moid"));
    }

    @Test
    public void webPayWithCodeOneOrNoCodeShowsThePayChoice() throws Exception {
        login(false);
        server.settings.webPayTips = PAGE;
        // Code 1, and further down a missing code, show MPayGgDialog instead; no activity starts
        // until id_106 is clicked.
        server.settings.webPayCode = 1;
        pay(new Recorder());
        assertTrue(waitFor(() -> showingDialog() instanceof MPayGgDialog));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        click("id_106");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(PAGE, page.getStringExtra("webUrl"));

        server.settings.webPayCode = null;
        pay(new Recorder());
        // Waiting on the order count as well as the dialog makes sure this is the second pay's
        // dialog.
        assertTrue(waitFor(() -> count(EnGMHouUrl.M_PAY_ORDER) == 2 && showingDialog() instanceof MPayGgDialog));
        assertNull(shadowOf(activity).peekNextStartedActivity());
        // Google Play in the choice goes on to order/sbuy and billing.
        click("id_105");
        assertTrue(waitFor(() -> count(EnGMHouUrl.S_PAY_ORDER) == 1));
        assertEquals(EnGMData.getCurrentMPayOrder(), server.lastReceived(EnGMHouUrl.S_PAY_ORDER).getString("moid"));
    }

    @Test
    public void visitorWhoMustBindGetsTheBindQuestion() throws Exception {
        login(true);
        // A non-null visitorBindMsg makes the server refuse the visitor's pay; its text comes back
        // both in onFail and in the confirm dialog.
        server.settings.visitorBindMsg = "Please bind first";
        Recorder game = pay(new Recorder());
        assertTrue(waitFor(() -> game.last() != null));
        assertEquals("onFail: 10001 Please bind first", game.last());
        Dialog question = showingDialog();
        assertTrue(String.valueOf(question), question instanceof CWConfirmDialog);
        assertTrue(textOf(question.getWindow().getDecorView()).contains("Please bind first"));
        // No sbuy order goes out while the bind question is showing.
        assertEquals(0, count(EnGMHouUrl.S_PAY_ORDER));
        click("cw_confirm_ok");
        // Confirming replaces the question with a different dialog.
        assertTrue(waitFor(() -> showingDialog() != null && !(showingDialog() instanceof CWConfirmDialog)));
    }

    @Test
    public void trackPayQueriesTheOrderAndRetriesOnErrors() throws Exception {
        login(false);
        pay(new Recorder());
        assertTrue(waitFor(() -> count(EnGMHouUrl.S_PAY_ORDER) == 1));
        SdkTestSupport.settle();
        Adjust.clearTrackedEvents();
        // Setting "0" here, with the events cleared above, means the next checks pass only once
        // trackPay's query restores 6.48 and tracks a new purchase.
        EnGMData.setCurrentMPayMoney("0");

        Track.trackPay("{\"order\":1}");
        assertTrue(waitFor(() -> "6.48".equals(EnGMData.getCurrentMPayMoney())));
        assertTrue(waitFor(() -> purchaseEvent() != null));
        assertEquals(6.48, purchaseEvent().getRevenue(), 1e-9);

        // A null payload sends no query, so MPAY_QUERY stays at the one from the call above.
        Track.trackPay(null);
        SdkTestSupport.settle();
        assertEquals(1, count(EnGMHouUrl.MPAY_QUERY));

        // An order the server does not know: three tries, 20 s apart, then no more.
        EnGMData.setCurrentMPayOrder("MO-unknown");
        Track.trackPay("{\"order\":2}");
        // The first try for the unknown order goes out at once.
        assertTrue(waitFor(() -> count(EnGMHouUrl.MPAY_QUERY) == 2));
        // Each idle advances the main looper's clock by 5 s, so the 20 s retry delays pass without
        // real waiting; the 15 s wall-clock limit only bounds the loop.
        long end = System.currentTimeMillis() + 15000;
        while (count(EnGMHouUrl.MPAY_QUERY) < 4 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            SdkTestSupport.settle();
        }
        // Another 100 s of looper time with no fifth query shows the retries stop after three.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            SdkTestSupport.settle();
        }
        assertEquals(4, count(EnGMHouUrl.MPAY_QUERY));
        // Failed queries leave the amount from the last good query untouched.
        assertEquals("6.48", EnGMData.getCurrentMPayMoney());
    }
}
