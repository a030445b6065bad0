/*
 * Runs the example game once as a scripted session and prints a log instead of asserting. run
 * first prints application-level setup, then starts StandInServer with settings from the server
 * property and builds GameActivity. For each step in the steps property it calls doStep and then
 * report. doStep maps a step name to a click, a Manager or SDK call, or a provider reply, and
 * settles the looper for most steps. report prints only what is new since the previous report,
 * using printed, adjustPrinted and serverPrinted as cursors into lists that only grow.
 */
package com.jalnonex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.BillingClient;
import com.en.gm.EnGMApplication;
import com.en.gm.EnGMMainSDK;
import com.en.gm.EnGMQuantity;
import com.en.gm.SdkTestSupport;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.fw.view.BallMenuView;
import com.en.gm.sdk.fw.view.BallView;
import com.en.gm.sdk.pay.google.GoogleOrderEnity;
import com.en.gm.sdk.user.TAccount;
import com.en.gm.server.StandInServer;
import com.en.gm.server.StandInSettings;
import com.jalnonex.proxy.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * The start: runs the example host under Robolectric against the stand-in server and prints what
 * the game received and which SDK screen is showing after each step. Not part of the test run;
 * started by the README's start command. Steps come from -Dsteps (separated by ","), server
 * settings from -Dserver ("field=value;..."), e.g.
 * -Dsteps="click:id_15,type:id_24:ann,type:id_25:pw1,click:id_29,report:create_role,logout".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    /**
     * The server paths whose received bodies report prints; requests to a path missing here never
     * appear in the log.
     */
    private static final String[] PATHS = {
            EnGMHouUrl.INIT, EnGMHouUrl.PREINIT, EnGMHouUrl.LOGIN_INIT, EnGMHouUrl.LOGIN_REG,
            EnGMHouUrl.ACCOUNT_REG, EnGMHouUrl.ACCOUNT_LOGIN, EnGMHouUrl.ALERT_PWD,
            EnGMHouUrl.VISITOR_REG, EnGMHouUrl.VISITOR_BIND, EnGMHouUrl.M_PAY_ORDER,
            EnGMHouUrl.S_PAY_ORDER, EnGMHouUrl.GOOGLE_PAY, EnGMHouUrl.MPAY_QUERY,
            EnGMHouUrl.EVENT_POST, EnGMHouUrl.THIRD_PARTY_POST,
    };

    private ActivityController<GameActivity> controller;
    private GameActivity game;
    private StandInServer server;
    /**
     * Cursors counting what has already been printed: game entries, Adjust events, and bodies per
     * path in serverPrinted.
     */
    private int printed;
    private int adjustPrinted;
    private final Map<String, Integer> serverPrinted = new HashMap<>();

    @Test
    public void run() throws Exception {
        // These prints run before the server starts and before the game activity exists, so they
        // show only what the application and its storage set up by themselves.
        System.out.println("== application: sdk config " + EnGMApplication.getSdkConfig()
                + ", splash " + EnGMApplication.getPlatformConfig().getShowSplash()
                + ", adjust app token " + Adjust.getConfig().getAppToken()
                + ", litepal orders table rows " + LitePal.findAll(GoogleOrderEnity.class).size());
        // Lets posted startup work finish before the stored ids are read.
        SdkTestSupport.settle();
        System.out.println("== advertising id stored: " + EnGMData.getGoogleAdid()
                + ", adjust adid stored: " + EnGMData.getAdjustAdid());

        server = SdkTestSupport.startServer();
        // The server property defaults to empty, which applySettings skips, leaving the default
        // settings.
        applySettings(server.settings, System.getProperty("server", ""));
        System.out.println("== stand-in server at " + server.getUrl());

        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        System.out.println("== gMSdkGetConfigEn: " + EnGMMainSDK.getInstance().gMSdkGetConfigEn(game));
        // Fired directly on the SDK, so its Adjust event shows in the first report.
        EnGMMainSDK.getInstance().submitAdjustEvent("tok", "Login");
        SdkTestSupport.settle();

        // The wait's result is ignored: if nothing arrives, the run continues and report simply
        // prints no game entries.
        SdkTestSupport.waitFor(() -> !game.received.isEmpty());
        report("start");
        String steps = System.getProperty("steps", "");
        // An empty property splits into one empty string, which the check skips. Steps are
        // trimmed, so spaces around commas are allowed.
        for (String step : steps.split(",")) {
            if (!step.trim().isEmpty()) {
                doStep(step.trim());
                report(step.trim());
            }
        }
        server.stop();
    }

    private void doStep(String step) throws Exception {
        // Limit -1 keeps trailing empty parts, so "type:id_9:" types an empty string instead of
        // failing on a[2].
        String[] a = step.split(":", -1);
        // Steps that only set state (type, server, role, approve) return without settling; all
        // others break to the settle at the end, so posted work has run before report.
        switch (a[0]) {
            case "type":
                SdkTestSupport.type(a[1], a[2]);
                return;
            case "click":
                SdkTestSupport.click(a[1]);
                break;
            case "server":
                // substring(7) drops the "server:" prefix and keeps any ':' inside the values.
                applySettings(server.settings, step.substring(7));
                return;
            case "login":
                Manager.login();
                break;
            case "logout":
                Manager.logout();
                break;
            case "role":
                // role:id:name:level:serverId:serverName fills the second, fourth, fifth, sixth
                // and seventh arguments, and the rest are fixed. Fewer than five parts after
                // "role" throws ArrayIndexOutOfBoundsException.
                Manager.updateExtraData("0", a[1], "", a[2], a[3], a[4], a[5], "0", "0", "0", "0", "", "");
                return;
            case "report":
                Manager.report(a[1]);
                break;
            case "pay":
                // pay:product:price uses the product name for all three ids. The game order id
                // takes the current time, so pays made at different moments get different ids.
                Manager.purchase(a[1], a[1], a[1], Integer.parseInt(a[2]), "game-order-" + System.currentTimeMillis(), "ext");
                break;
            case "wait":
                // Sleeps the test thread, giving background work time before the settle that
                // follows.
                Thread.sleep(Long.parseLong(a[1]));
                break;
            case "approve":
                BillingClient.approveNextPurchase();
                return;
            case "exit":
                Manager.showExitDialog();
                break;
            case "sdkinit":
                EnGMMainSDK.getInstance().gMInitEn(game, "1001", print("init"));
                break;
            case "bind":
                EnGMMainSDK.getInstance().gMBindAccountEn(game, EnGMQuantity.BIND_ALL, print("bind"));
                break;
            case "switch":
                EnGMMainSDK.getInstance().gMSwitchAccountEn(game, print("switch"));
                break;
            case "fb":
                // fb:id and google:id answer the pending sign-in with the same extras SignInTest
                // builds.
                answerSignIn(Activity.RESULT_OK, new Intent().putExtra(TAccount.FB_USER_ID, a[1])
                        .putExtra(TAccount.FB_TOKEN, "token-" + a[1]).putExtra(TAccount.FB_EMAIL, a[1] + "@mail.test"));
                break;
            case "google":
                answerSignIn(Activity.RESULT_OK, new Intent().putExtra(TAccount.GOOGLE_PLAYER_ID, a[1])
                        .putExtra(TAccount.GOOGLE_DISPLAY_NAME, a[1]).putExtra(TAccount.GOOGLE_EMAIL, a[1] + "@mail.test"));
                break;
            case "cancel-signin":
                answerSignIn(Activity.RESULT_CANCELED, null);
                break;
            case "ball":
                // Clicks the first BallView under the game's decor view. If none is found, find
                // returns null and the click throws.
                SdkTestSupport.find(game.getWindow().getDecorView(), BallView.class).performClick();
                break;
            case "menu":
                // menu:n clicks child n, counted from 0, of the BallMenuView's first child.
                ViewGroup menu = (ViewGroup) ((ViewGroup) SdkTestSupport.find(game.getWindow().getDecorView(), BallMenuView.class)).getChildAt(0);
                menu.getChildAt(Integer.parseInt(a[1])).performClick();
                break;
            case "qq":
                // substring(3) drops "qq:", so a JSON argument may itself contain ':'.
                Manager.callFunByTypeName("ConnectQQSupport", step.substring(3));
                break;
            case "pause":
                controller.pause();
                break;
            case "resume":
                controller.resume();
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        SdkTestSupport.settle();
    }

    /**
     * Each SDK callback prints with its label as soon as it fires, so sdkinit, bind and switch
     * results show in the log even between reports.
     */
    private com.en.gm.param.EnGMCallBack print(String what) {
        return new com.en.gm.param.EnGMCallBack() {
            @Override
            public void onSuccess(String result) {
                System.out.println("[game] " + what + " onSuccess " + result);
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                System.out.println("[game] " + what + " onFail " + errorCode + " " + errorMsg);
            }
        };
    }

    /** Answers the sign-in activity the SDK started, as the provider would. */
    private void answerSignIn(int resultCode, Intent data) {
        // Takes the next started activity without checking a request code. receiveResult looks up
        // the code that Intent was started with, and no settle happens here because doStep settles
        // afterwards.
        Intent started = shadowOf(game).getNextStartedActivity();
        System.out.println("   sign-in asked: " + started);
        shadowOf(game).receiveResult(started, resultCode, data);
    }

    private void report(String step) {
        System.out.println("-- after " + step + ":");
        // printed moves past each entry, so every game callback is printed exactly once across
        // reports.
        while (printed < game.received.size()) {
            System.out.println("   game received " + game.received.get(printed++));
        }
        for (String path : PATHS) {
            List<JSONObject> got = server.received(path);
            // Prints from the path's saved cursor, then moves the cursor to the current size.
            for (int i = serverPrinted.getOrDefault(path, 0); i < got.size(); i++) {
                System.out.println("   server got " + path + " " + got.get(i));
            }
            serverPrinted.put(path, got.size());
        }
        List<AdjustEvent> events = Adjust.getTrackedEvents();
        while (adjustPrinted < events.size()) {
            AdjustEvent event = events.get(adjustPrinted++);
            System.out.println("   adjust event " + event.getEventToken() + " " + event.getCallbackParameters()
                    + (event.getRevenue() == null ? "" : " revenue " + event.getRevenue() + " " + event.getCurrency()));
        }
        if (!BillingClient.ownedPurchases().isEmpty()) {
            System.out.println("   owned purchases: " + BillingClient.ownedPurchases().size());
        }
        if (!LitePal.findAll(GoogleOrderEnity.class).isEmpty()) {
            System.out.println("   orders kept in SQLite: " + LitePal.findAll(GoogleOrderEnity.class).size());
        }
        if (EnGMData.getCurrentMPayMoney() != null) {
            System.out.println("   current order " + EnGMData.getCurrentMPayOrder() + " money " + EnGMData.getCurrentMPayMoney());
        }
        boolean none = true;
        // Every dialog Robolectric saw shown and still showing is printed with its text, plus the
        // last URL of any WebView inside; "none" is printed when no dialog is showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                none = false;
                View web = SdkTestSupport.find(dialog.getWindow().getDecorView(), WebView.class);
                System.out.println("   screen: " + dialog.getClass().getSimpleName()
                        + " [" + SdkTestSupport.textOf(dialog.getWindow().getDecorView()) + "]"
                        + (web == null ? "" : " loading " + shadowOf((WebView) web).getLastLoadedUrl()));
            }
        }
        if (none) {
            System.out.println("   screen: none");
        }
        // peek leaves the started activity queued, so a later fb, google or cancel-signin step can
        // still answer it.
        Intent started = shadowOf(game).peekNextStartedActivity();
        if (started != null) {
            System.out.println("   activity started: " + started.getComponent() + " " + started.getData()
                    + " " + started.getStringExtra("webUrl"));
        }
        View menu = SdkTestSupport.find(game.getWindow().getDecorView(), BallMenuView.class);
        // The menu may exist but be hidden, so it is printed only when isShown.
        if (menu != null && menu.isShown()) {
            System.out.println("   ball menu: [" + SdkTestSupport.textOf(menu) + "]");
        }
        View ball = SdkTestSupport.find(game.getWindow().getDecorView(), BallView.class);
        System.out.println("   floating ball: " + (ball != null && ball.isShown() ? "shown" : "not shown"));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("   last toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("   logged in user: " + (EnGMData.getSdkUser() == null ? "none" : EnGMData.getSdkUser().toOpenString()));
    }

    /** Sets public fields of the server's settings from "field=value;field=value". */
    private static void applySettings(StandInSettings settings, String spec) throws Exception {
        // An empty spec yields one empty pair, which is skipped.
        for (String pair : spec.split(";")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Limit 2 lets values contain '='. A pair without '=' throws on kv[1], and an unknown
            // name makes getField throw NoSuchFieldException.
            String[] kv = pair.split("=", 2);
            Field field = StandInSettings.class.getField(kv[0]);
            Class<?> type = field.getType();
            // Only boolean and Integer fields are converted, so "x=3" on an Integer field sets
            // Integer 3; fields of any other type receive the raw String.
            field.set(settings, type == boolean.class ? Boolean.parseBoolean(kv[1])
                    : type == Integer.class ? Integer.valueOf(kv[1]) : kv[1]);
        }
    }
}
