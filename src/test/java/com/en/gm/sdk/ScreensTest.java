/*
 * Drives the SDK's screens under Robolectric against the server from SdkTestSupport.startServer
 * and checks what each screen shows, how it closes and what answer reaches the game's callback.
 * Each test gets a new server with isXfc on and a bare Activity on which the SDK is initialised
 * with the key "key". tearDown stops the server so the next test starts clean. Screens are reached
 * by resource name through SdkTestSupport's showingDialog, view and click helpers. content reads a
 * dialog's inflated root so its alpha, translation and text can be checked. BallRequests records
 * floating-ball actions posted on the Bus, so a test can tell whether a screen asked for the ball
 * back.
 */
package com.en.gm.sdk;

import static com.en.gm.SdkTestSupport.click;
import static com.en.gm.SdkTestSupport.find;
import static com.en.gm.SdkTestSupport.registerAndLogin;
import static com.en.gm.SdkTestSupport.settle;
import static com.en.gm.SdkTestSupport.showingDialog;
import static com.en.gm.SdkTestSupport.textOf;
import static com.en.gm.SdkTestSupport.view;
import static com.en.gm.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.en.gm.EnGMMainSDK;
import com.en.gm.EnGMQuantity;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.event.Bus;
import com.en.gm.event.annotation.BusReceiver;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.dialog.AskDialog;
import com.en.gm.sdk.dialog.ExitDialog;
import com.en.gm.sdk.dialog.TipsDialog;
import com.en.gm.sdk.fw.JSBallEv;
import com.en.gm.sdk.fw.view.BallMenuView;
import com.en.gm.sdk.fw.view.BallView;
import com.en.gm.sdk.pay.MPayGgDialog;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.pay.PayWebActivity;
import com.en.gm.sdk.user.login.AgreementDialog;
import com.en.gm.server.StandInServer;
import com.en.gm.x.utils.base.ResUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's screens opened from their callers: exit, tips, question, agreement and web pay.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private StandInServer server;
    private Activity activity;

    /** Keeps the floating-ball requests posted on the bus. */
    public static class BallRequests {
        /**
         * Actions in arrival order. Tests compare them with List.of, so both count and order
         * matter.
         */
        public final List<Integer> actions = new ArrayList<>();

        /**
         * Called for every JSBallEv posted while this instance is registered. The test registers
         * it on the default Bus and unregisters it at its end.
         */
        @BusReceiver
        public void onBall(JSBallEv ev) {
            actions.add(ev.getAction());
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // isXfc is set before init so that the init answer turns the floating ball on. The logout
        // test opens its menu from that ball.
        server.settings.isXfc = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(activity, "key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the first child of the dialog's android.R.id.content frame, which is the layout the
     * dialog set as its content. The enter and exit animations change its alpha and translation.
     * getChildAt returns null if the frame has no child.
     */
    private static View content(Dialog dialog) {
        return ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void gameExitAnswersBothWaysWithAnimations() {
        // Registered before the exit call so that the ball request posted when the exit screen
        // closes is caught.
        BallRequests ball = new BallRequests();
        Bus.getDefault().register(ball);
        // An own instance: a confirmed exit unregisters its callbacks for good.
        EnGMMainSDK sdk = new EnGMMainSDK();
        Recorder exit = new Recorder();

        // First round, cancel. The dialog's content is still partly transparent when it appears.
        // settle() runs pending animations, so alpha reaches 1 and the slide ends at translationY
        // 0.
        sdk.gMGameExitEn(activity, exit);
        Dialog dialog = showingDialog();
        assertTrue(dialog instanceof ExitDialog);
        View content = content(dialog);
        assertTrue("enter animation starts hidden", content.getAlpha() < 1f);
        settle();
        assertEquals(1f, content.getAlpha(), 0.01f);
        assertEquals(0f, content.getTranslationY(), 0.5f);
        assertEquals("Do you want to leave the game? | Exit | Keep playing", textOf(content));
        // The window dims what lies behind it, and neither back nor an outside touch dismisses it,
        // so only its two buttons end it.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0);
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());

        // id_35 cancels. The dialog stays up until settle() has run its exit animation, which
        // fades the content to alpha 0. It then answers onFail 10005 and posts exactly one
        // TO_SHOW.
        view("id_35").performClick();
        assertTrue("exit animation plays first", dialog.isShowing());
        settle();
        assertFalse(dialog.isShowing());
        assertEquals(0f, content.getAlpha(), 0.01f);
        assertEquals("onFail: 10005 user cancel.", exit.last());
        assertEquals(List.of(JSBallEv.TO_SHOW), ball.actions);

        // Second round on the same Recorder. id_34 confirms: no dialog remains showing, the
        // callback gets onSuccess, and no further ball request is posted, so the action list stays
        // at one entry.
        sdk.gMGameExitEn(activity, exit);
        click("id_34");
        assertNull(showingDialog());
        assertEquals("onSuccess: exit success.", exit.last());
        assertEquals(2, exit.calls.size());
        assertEquals(1, ball.actions.size());
        Bus.getDefault().unregister(ball);
    }

    @Test
    public void agreementFromLoginScreenLoadsItsPageAndAgrees() {
        Recorder login = new Recorder();
        // The login dialog appears asynchronously, so the test polls with waitFor before using it.
        EnGMMainSDK.getInstance().gMLoginEn(activity, login);
        assertTrue(waitFor(() -> showingDialog() != null));
        Dialog loginDialog = showingDialog();
        CheckBox agreed = (CheckBox) view("id_12");
        // Unticking the box first lets the test see that agreeing ticks it again.
        agreed.setChecked(false);

        // id_13 opens the agreement. Its WebView sits two levels inside the id_97 container and
        // has loaded the agreement page for the current English locale.
        click("id_13");
        Dialog dialog = showingDialog();
        assertTrue(dialog instanceof AgreementDialog);
        assertFalse(shadowOf(dialog).isCancelable());
        WebView web = (WebView) ((ViewGroup) ((ViewGroup) view("id_97")).getChildAt(0)).getChildAt(0);
        assertEquals("https://agreement.example/ysxy.html", shadowOf(web).getLastLoadedUrl());
        // id_98 agrees. It closes only the agreement dialog, ticks the box and leaves the login
        // dialog showing.
        click("id_98");
        assertFalse(dialog.isShowing());
        assertTrue(agreed.isChecked());
        assertTrue(loginDialog.isShowing());

        // With the default locale set to China, the same link loads the bundled cn.html asset
        // instead. The locale only has to hold while the click builds the dialog, and it is
        // restored in finally so later tests keep their own locale.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            click("id_13");
        } finally {
            Locale.setDefault(before);
        }
        web = (WebView) ((ViewGroup) ((ViewGroup) view("id_97")).getChildAt(0)).getChildAt(0);
        assertEquals("file:///android_asset/cn.html", shadowOf(web).getLastLoadedUrl());
        // Opening and agreeing never answer the login callback.
        assertNull(login.last());
    }

    @Test
    public void cancelledFacebookBindShowsTipsUntilConfirmed() {
        // The game may init again (a retry); the bind's answer must still reach this activity.
        SdkTestSupport.initSdk(activity, "key");
        // The bind is attempted on an account that has just been registered and logged in.
        registerAndLogin(activity, "cid", "pw1");
        Recorder bind = new Recorder();
        EnGMMainSDK.getInstance().gMBindAccountEn(activity, EnGMQuantity.BIND_FB, bind);
        settle();
        // Hands the SDK a cancelled result with FBHelper.REQUEST_CODE. The SDK answers onFail
        // 10006 and then shows a TipsDialog that cannot be cancelled.
        EnGMMainSDK.getInstance().gMOnActivityResultEn(activity, FBHelper.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        settle();
        assertEquals("onFail: 10006 facebook login fail, user cancel.", bind.last());
        Dialog tips = showingDialog();
        assertTrue(tips instanceof TipsDialog);
        assertEquals("Binding your Facebook account failed. Please try again. | OK", textOf(content(tips)));
        assertFalse(shadowOf(tips).isCancelable());
        assertFalse(shadowOf(tips).isCancelableOnTouchOutside());
        // id_36 is the tips' OK button. Closing the dialog adds no second answer to the bind
        // callback.
        click("id_36");
        assertFalse(tips.isShowing());
        assertEquals(1, bind.calls.size());
    }

    @Test
    public void logoutItemAsksAndConfirmLogsOut() {
        List<String> logouts = new ArrayList<>();
        // This logout callback is added before login and must fire only after the user confirms.
        EnGMMainSDK.getInstance().addGMLogoutCallbackEn(() -> logouts.add("logout"));
        registerAndLogin(activity, "ann", "pw1");
        BallView ball = find(activity.getWindow().getDecorView(), BallView.class);
        assertNotNull(ball);
        ball.performClick();
        settle();
        // The rows are the children of BallMenuView's first child, and the logout row is the last
        // one.
        ViewGroup menu = (ViewGroup) ((ViewGroup) find(activity.getWindow().getDecorView(), BallMenuView.class)).getChildAt(0);
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        settle();
        Dialog ask = showingDialog();
        assertTrue(ask instanceof AskDialog);
        assertEquals("Do you want to log out of this account? | Cancel | Confirm", textOf(content(ask)));
        // id_32 cancels. No logout callback runs and the account stays logged in.
        click("id_32");
        assertFalse(ask.isShowing());
        assertTrue(logouts.isEmpty());
        assertTrue(EnGMCore.isSdkLogined());

        // The same menu is reopened on the same item. Confirming with id_31 runs the logout
        // callback once and clears the login state.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        settle();
        click("id_31");
        assertEquals(List.of("logout"), logouts);
        assertFalse(EnGMCore.isSdkLogined());
    }

    @Test
    public void webPayChoiceShowsCentredAndOpensPayPage() {
        registerAndLogin(activity, "bob", "pw1");
        // With webPayTips set and webPayCode 1, the pay flow shows the MPayGgDialog choice,
        // centred in its window.
        server.settings.webPayTips = "https://pay.example/page";
        server.settings.webPayCode = 1;
        Recorder pay = new Recorder();
        EnGMMainSDK.getInstance().gMPayEn(activity, new EnGMPayBean.PayBuilder().payGoodsId("gem60")
                .payMoney(6.48f).payOrderId("o2").payOrderName("gem60").build(), pay);
        assertTrue(waitFor(() -> showingDialog() instanceof MPayGgDialog));
        Dialog choice = showingDialog();
        assertEquals(Gravity.CENTER, choice.getWindow().getAttributes().gravity);
        // id_106 picks web pay. The choice closes and PayWebActivity is started with the address
        // in the webUrl extra.
        click("id_106");
        assertFalse(choice.isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayWebActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://pay.example/page", started.getStringExtra("webUrl"));

        // Robolectric only records the started intent, so the test builds PayWebActivity from it
        // by hand.
        ActivityController<PayWebActivity> page = Robolectric.buildActivity(PayWebActivity.class, started).setup();
        PayWebActivity web = page.get();
        TextView title = web.findViewById(ResUtil.getID("id_62", web));
        // The title shows the app's label. The WebView inside id_64 has loaded webUrl and carries
        // the JavaScript interface named EnGMQuantity.WEB_NAME.
        assertEquals(web.getPackageManager().getApplicationLabel(web.getApplicationInfo()).toString(), title.getText().toString());
        WebView webView = find(web.findViewById(ResUtil.getID("id_64", web)), WebView.class);
        ShadowWebView shadowWeb = shadowOf(webView);
        assertEquals("https://pay.example/page", shadowWeb.getLastLoadedUrl());
        assertNotNull(shadowWeb.getJavascriptInterface(EnGMQuantity.WEB_NAME));
        // id_63 finishes the page. The activity is taken through pause, stop and destroy before
        // the pay callback is checked for an onSuccess answer.
        web.findViewById(ResUtil.getID("id_63", web)).performClick();
        assertTrue(web.isFinishing());
        page.pause().stop().destroy();
        assertTrue(pay.last(), pay.last().startsWith("onSuccess"));
    }
}
