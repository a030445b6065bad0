/*
 * Exercises the game-facing proxy layer, namely Manager's static API and the OperatorPlatform
 * plugin it loads, through the example GameActivity against StandInServer under Robolectric. Most
 * tests call startGame, which builds the activity and waits for NewLoginDialog. They then call
 * loginAs, which registers an account, types it into the dialog and waits for an OnLogin entry.
 * Effects are checked in three places: the game's received list, whose newest entry last returns;
 * the JSON bodies the server received for each path; and the events Adjust recorded, which setUp
 * clears so each test counts only its own.
 */
package com.jalnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.en.gm.SdkTestSupport;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.ExitDialog;
import com.en.gm.sdk.user.login.NewLoginDialog;
import com.en.gm.server.StandInServer;
import com.jalnonex.example.GameActivity;
import com.jalnonex.op.OperatorPlatform;
import com.jalnonex.proxy.IGameListener;
import com.jalnonex.proxy.ILifecycleListener;
import com.jalnonex.proxy.Manager;
import com.jalnonex.proxy.ScreenAdapter;
import com.jalnonex.proxy.UniqueID;
import com.jalnonex.util.SysUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The game-side proxy driven by the example game: Manager and the OperatorPlatform it loads, over
 * the SDK and the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyTest {

    private StandInServer server;
    /**
     * Kept so tests can pause and resume the same activity the game runs in.
     */
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        // Tracked Adjust events otherwise carry over between tests; adjustTokens and the isEmpty
        // checks rely on starting empty.
        Adjust.clearTrackedEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void startGame() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // The login dialog showing means init finished and the first login started, so loginAs can
        // type at once.
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.showingDialog() instanceof NewLoginDialog));
    }

    /**
     * addAccount returns the uid the server assigned. The wait only ensures some login answer
     * arrived; callers check that it succeeded.
     */
    private String loginAs(String name, String pw) {
        String uid = server.addAccount(name, pw);
        SdkTestSupport.type("id_9", name);
        SdkTestSupport.type("id_10", pw);
        SdkTestSupport.click("id_14");
        assertTrue(SdkTestSupport.waitFor(() -> last().startsWith("OnLogin(")));
        return uid;
    }

    private String last() {
        // Returns an empty string rather than failing when nothing has arrived, so waitFor
        // conditions can poll before the first callback.
        return game.received.isEmpty() ? "" : game.received.get(game.received.size() - 1);
    }

    /**
     * Keeps tracking order, since reportKeysReachTheirDispatchers compares the tokens as an
     * ordered list.
     */
    private List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent event : Adjust.getTrackedEvents()) {
            tokens.add(event.getEventToken());
        }
        return tokens;
    }

    @Test
    public void exampleGameInitsLogsInPaysReportsAndLogsOut() throws Exception {
        startGame();
        // OnInit is the first callback the game receives, before any login.
        assertEquals("OnInit(true)", game.received.get(0));
        String uid = loginAs("bob", "pw9");
        String token = EnGMData.getSdkUser().getToken();
        String sign = SysUtil.getGUID(game);
        // The sign field of OnLogin comes from SysUtil.getGUID and must equal
        // UniqueID.getDeviceMark.
        assertEquals(UniqueID.getDeviceMark(game), sign);
        // The login string lists success, uid, token, an empty quoted field, the device mark and a
        // fixed final field.
        assertEquals("OnLogin(true, " + uid + ", " + token + ", \"\", " + sign + ", nazhenen)", last());
        assertEquals(uid, Manager.getUserInfo().uid);

        // Role data must be set before purchase and report, because the order and event bodies
        // carry its role id (second argument), name (fourth), level (fifth, 15) and server id
        // (sixth).
        Manager.updateExtraData("0", "r7", "", "Knight", "15", "s2", "Server2", "nil", "3", "0", "0", "", "Clan");
        Manager.purchase("gem60", "Gems", "gem60.store", 648, "game-order-1", "ext-1");
        assertTrue(SdkTestSupport.waitFor(() -> server.lastReceived(EnGMHouUrl.M_PAY_ORDER) != null));
        JSONObject order = server.lastReceived(EnGMHouUrl.M_PAY_ORDER);
        assertEquals("r7", order.getString("drid"));
        assertEquals("Knight", order.getString("drname"));
        assertEquals("s2", order.getString("dsid"));
        assertEquals(15, order.getInt("drlevel"));
        assertEquals("game-order-1", order.getString("doid"));
        // The price 648 reaches the order as money 6.48, compared as a double with a tolerance.
        assertEquals(6.48, Double.parseDouble(order.getString("money")), 1e-9);

        Manager.report("create_role");
        // The wait uses anyMatch rather than a count, because other EVENT_POST requests are sent
        // during login. create_role must arrive as event "create".
        assertTrue(SdkTestSupport.waitFor(() -> server.received(EnGMHouUrl.EVENT_POST).stream()
                .anyMatch(e -> "create".equals(e.optString("event")))));
        JSONObject submit = server.lastReceived(EnGMHouUrl.EVENT_POST);
        assertEquals("create", submit.getString("event"));
        assertEquals("r7", submit.getString("drid"));
        assertEquals("Knight", submit.getString("drname"));
        assertEquals(15, submit.getInt("drlevel"));
        assertEquals(uid, submit.getString("uid"));
        // The same report also tracks an Adjust event; only the presence of its token is checked.
        assertTrue(adjustTokens().contains("gao8xt"));

        Manager.logout();
        // settle flushes posted work so the logout callback is in received before it is read.
        SdkTestSupport.settle();
        assertEquals("OnLogout(true)", last());
    }

    @Test
    public void reportKeysReachTheirDispatchers() throws Exception {
        startGame();
        loginAs("cid", "pw2");
        Manager.updateExtraData("0", "r8", "", "Mage", "30", "s3", "Server3", "0", "0", "0", "0", "", "");
        // Records the event count so far and clears Adjust, so the checks below see only this
        // test's reports.
        int events = server.received(EnGMHouUrl.EVENT_POST).size();
        Adjust.clearTrackedEvents();

        Manager.report("sdk_init");
        SdkTestSupport.settle();
        // sdk_init posts only to the server: event sdkinit, with an ext JSON string holding a
        // sdkinit field, and nothing tracked in Adjust.
        JSONObject rbi = server.lastReceived(EnGMHouUrl.EVENT_POST);
        assertEquals("sdkinit", rbi.getString("event"));
        assertEquals("激活设备", new JSONObject(rbi.getString("ext")).getString("sdkinit"));
        assertTrue(Adjust.getTrackedEvents().isEmpty());

        Manager.report("level_up");
        Manager.report("level_up30");
        Manager.report("clan_join");
        Manager.report("no_such_key");
        SdkTestSupport.settle();
        // The four reports add only two EVENT_POST bodies and two Adjust events, so some keys use
        // one dispatcher only and no_such_key triggers neither.
        assertEquals(events + 2, server.received(EnGMHouUrl.EVENT_POST).size());
        JSONObject levelUp = server.lastReceived(EnGMHouUrl.EVENT_POST);
        assertEquals("levelup", levelUp.getString("event"));
        // The last post is levelup, carrying level 30 from the role data set above.
        assertEquals(30, levelUp.getInt("drlevel"));
        assertEquals(List.of("veccnn", "6scj6t"), adjustTokens());
        // The first Adjust event carries the LV_30 callback parameter.
        assertEquals("LV_30", Adjust.getTrackedEvents().get(0).getCallbackParameters().get("event"));
    }

    @Test
    public void loginBeforeInitWaitsAndReportsBeforeInitAreDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> told = new ArrayList<>();
        // The dynamic proxy records every listener call as its name plus the argument array, for
        // example "OnInit[true]". The expression yields null either way, which fits void methods.
        Manager.SetGameListener((IGameListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IGameListener.class}, (p, m, a) -> told.add(m.getName() + java.util.Arrays.toString(a)) ? null : null));
        // Manager gets a plain Activity rather than GameActivity, and the platform is built by
        // hand with no init yet, so nothing has started.
        Manager.build(activity);
        OperatorPlatform op = new OperatorPlatform();
        op.build(activity);
        try {
            op.report("create_role");
            op.login();
            SdkTestSupport.settle();
            // Before init, the report tracks nothing and the login shows no dialog.
            assertTrue(Adjust.getTrackedEvents().isEmpty());
            assertNull(SdkTestSupport.showingDialog());

            op.init("1001", "nazhenen");
            // Once init runs, the login that was held back opens the dialog. The listener has
            // heard only OnInit, with no report and no login result.
            assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.showingDialog() instanceof NewLoginDialog));
            assertEquals(List.of("OnInit[true]"), told);
            assertTrue(op.isVistor());
        } finally {
            // Removed from Manager's listeners in finally, whether or not the asserts pass.
            Manager.removeListener(op);
        }
    }

    @Test
    public void lifecycleReachesListenersScreenAndBackKey() {
        startGame();
        // GameActivity's startup registers OperatorPlatform under "OpPlatform" and makes the
        // window immersive: both HIDE_NAVIGATION and IMMERSIVE_STICKY must be set in the decor's
        // UI flags.
        assertTrue(Manager.getPlugin("OpPlatform") instanceof OperatorPlatform);
        assertEquals(game, Manager.getContext());
        int ui = game.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 && (ui & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        List<String> calls = new ArrayList<>();
        ILifecycleListener recorder = (ILifecycleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{ILifecycleListener.class}, (p, m, a) -> {
                    // Object methods are answered here so Manager can store and look up the proxy:
                    // equals is identity, hashCode is the identity hash, and toString is "rec".
                    // Recording them would also pollute calls.
                    if (m.getDeclaringClass() == Object.class) {
                        return m.getName().equals("equals") ? p == a[0]
                                : m.getName().equals("hashCode") ? System.identityHashCode(p) : "rec";
                    }
                    calls.add(m.getName());
                    // Boolean listener methods get true and others get null, since returning null
                    // from a primitive boolean method would throw.
                    return m.getReturnType() == boolean.class ? true : null;
                });
        Manager.addListener(recorder, "rec");
        controller.pause().resume();
        // Manager.onActivityResult returns false for request code 1 even though the recorder
        // answered true.
        assertFalse(Manager.onActivityResult(1, Activity.RESULT_OK, new Intent()));
        Manager.removeListener(recorder);
        controller.pause();
        // Only calls made while registered are recorded; the pause after removeListener is absent.
        assertEquals(List.of("onPause", "onResume", "onActivityResult"), calls);
        // getPlugin still finds the recorder under "rec" after removeListener, so removal leaves
        // the plugin name mapped.
        assertEquals(recorder, Manager.getPlugin("rec"));
        controller.resume();

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Keep-screen-on follows focus and idleness. Gaining focus sets the flag and six idle
        // minutes on the main looper clear it. A touch sets it again and losing focus clears it.
        Manager.onWindowFocusChanged(true);
        assertTrue((game.getWindow().getAttributes().flags & keepOn) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(6));
        assertEquals(0, game.getWindow().getAttributes().flags & keepOn);
        long now = SystemClock.uptimeMillis();
        Manager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue((game.getWindow().getAttributes().flags & keepOn) != 0);
        Manager.onWindowFocusChanged(false);
        assertEquals(0, game.getWindow().getAttributes().flags & keepOn);

        // Back is consumed and passed to the game as OnBackPressed().
        assertTrue(Manager.onBackPressed());
        assertEquals("OnBackPressed()", last());
        assertEquals("US", Manager.getCountryName());
        assertEquals("eng", Manager.getLanguage());
        // Under Robolectric's defaults the country and language read US and eng. An unknown meta
        // key gives an empty string, and the notch height is 0.
        assertEquals("", Manager.getMetaStringData("no_such_meta"));
        assertEquals(0, ScreenAdapter.getNotchHeight());
    }

    @Test
    public void connectQQSupportOpensTheLinkOrTellsWhyNot() {
        startGame();
        // A plain key is appended to an mqqopensdkapi link that opens in a new task, and success
        // is reported with an empty message.
        Manager.callFunByTypeName("ConnectQQSupport", "k123");
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertTrue(opened.getDataString().startsWith("mqqopensdkapi://bizAgent/"));
        assertTrue(opened.getDataString().endsWith("k123"));
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("OnConnectQQSupport(true, )", last());

        // A JSON argument supplies its own uri prefix and key, and "stay": true leaves
        // FLAG_ACTIVITY_NEW_TASK off.
        Manager.callFunByTypeName("ConnectQQSupport", "{\"key\":\"k9\",\"uri\":\"https://support.test/?k=\",\"stay\":true}");
        opened = shadowOf(game).getNextStartedActivity();
        assertEquals("https://support.test/?k=k9", opened.getDataString());
        assertEquals(0, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // checkActivities(true) makes Robolectric throw when no activity resolves the Intent. The
        // call then fails, and OnConnectQQSupport carries a non-empty reason.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Manager.callFunByTypeName("ConnectQQSupport", "k5");
        assertTrue(last(), last().startsWith("OnConnectQQSupport(false, ") && last().length() > "OnConnectQQSupport(false, )".length());
    }

    @Test
    public void exitScreensAndDeviceIds() {
        startGame();
        Manager.showExitDialog();
        SdkTestSupport.settle();
        assertTrue(SdkTestSupport.showingDialog() instanceof ExitDialog);
        // id_35 dismisses the SDK's ExitDialog.
        SdkTestSupport.click("id_35");
        assertFalse(SdkTestSupport.showingDialog() instanceof ExitDialog);

        // A separately constructed proxy OperatorPlatform shows a platform AlertDialog instead.
        // Its positive button carries the cancel text, so pressing it closes the dialog and leaves
        // the game running.
        new com.jalnonex.proxy.OperatorPlatform().showExitDialog();
        SdkTestSupport.settle();
        AlertDialog alert = (AlertDialog) SdkTestSupport.showingDialog();
        assertEquals(game.getString(com.jalnonex.util.Resource.getIdByName(game, "string", "ayjs_game_exit_tip")),
                shadowOf(alert).getMessage().toString());
        assertEquals(game.getString(com.jalnonex.util.Resource.getIdByName(game, "string", "ayjs_game_cancel")),
                alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.settle();
        assertFalse(alert.isShowing());
        assertFalse(game.isFinishing());

        String androidId = "a1b2c3d4";
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        String uuid = UniqueID.getDeviceUUID();
        // With ANDROID_ID set, the device UUID is the name-based UUID of its bytes.
        assertEquals(UUID.nameUUIDFromBytes(androidId.getBytes()).toString(), uuid);
        // updateDeviceUUID replaces the value with a different one, and later getDeviceUUID calls
        // return the new value.
        String fresh = UniqueID.updateDeviceUUID();
        assertFalse(fresh.equals(uuid));
        assertEquals(fresh, UniqueID.getDeviceUUID());
        assertTrue(UniqueID.getXdDeviceId(game).matches("DEVC_[0-9a-f]{32}"));
    }
}
