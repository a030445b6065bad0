/*
 * Runs the example GameActivity, whose proxy initialises the SDK and logs in through it, and
 * checks the floating BallView that appears after login. The checks cover its menu, built from the
 * server's xfc JSON plus a logout row, what each row opens, when the ball hides and comes back,
 * and how a drag moves it and is remembered. setUp sets isXfc and the MENU list before any
 * activity starts, because the init answer decides whether the ball is enabled. Views are found by
 * walking the game window's decor view, and ball() also asserts that at most one ball is ever
 * attached.
 */
package com.en.gm.sdk.fw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.en.gm.SdkTestSupport;
import com.en.gm.event.Bus;
import com.en.gm.net.params.FeiLParam;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.AskDialog;
import com.en.gm.sdk.dialog.TNWebDialog;
import com.en.gm.sdk.fw.service.ServiceDialog;
import com.en.gm.sdk.fw.view.BallMenuView;
import com.en.gm.sdk.fw.view.BallView;
import com.en.gm.server.StandInServer;
import com.en.gm.x.utils.base.ResUtil;
import com.jalnonex.example.GameActivity;
import com.jalnonex.proxy.Manager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The floating ball over the example game: shown after a login, its menu from the login answer,
 * hidden on logout and pause, dragged to a kept place.
 */
@RunWith(RobolectricTestRunner.class)
public class BallTest {

    /**
     * Two entries. The first has card fields with an empty qq and a drawable that exists. The
     * second has a url and a drawable name with no resource behind it.
     */
    private static final String MENU = "[{\"key\":\"kf\",\"title\":\"Help\",\"drawable\":\"fw_ball\",\"header\":\"Hello\","
            + "\"info\":\"We answer 9-18\",\"tel\":\"555\",\"gz\":\"Page\",\"gzaccount\":\"pg1\",\"qq\":\"\"},"
            + "{\"key\":\"news\",\"title\":\"News\",\"drawable\":\"no_such_icon\",\"url\":\"https://news.test/a\"}]";

    private StandInServer server;
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        server.settings.isXfc = true;
        server.settings.xfc = MENU;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the example game and logs in an account through the login screen. */
    private void startAndLogin() {
        // The account exists on the server before GameActivity starts, because the game opens the
        // login screen during setup.
        server.addAccount("ann", "pw1");
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        assertTrue(SdkTestSupport.waitFor(() -> SdkTestSupport.showingDialog() != null));
        SdkTestSupport.type("id_9", "ann");
        SdkTestSupport.type("id_10", "pw1");
        SdkTestSupport.click("id_14");
        // game.received holds the game's callback lines. Login is done once a line starts with
        // OnLogin(true, and settle() then runs the ball's pending work.
        assertTrue(SdkTestSupport.waitFor(() -> game.received.stream().anyMatch(s -> s.startsWith("OnLogin(true"))));
        SdkTestSupport.settle();
    }

    private List<View> all(Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(game.getWindow().getDecorView(), type, found);
        return found;
    }

    /**
     * Depth-first, adding each matching view before its descendants, so results follow view order.
     */
    private static void collect(View view, Class<?> type, List<View> found) {
        if (type.isInstance(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    /**
     * Returns null when no ball is attached. More than one ball fails the test, which catches a
     * duplicate left by a second init.
     */
    private BallView ball() {
        List<View> balls = all(BallView.class);
        assertTrue("balls on screen: " + balls.size(), balls.size() <= 1);
        return balls.isEmpty() ? null : (BallView) balls.get(0);
    }

    /** Taps the ball and returns the rows of the menu it opened. */
    private ViewGroup openMenu() {
        // No settle() follows the tap, so the menu must exist synchronously after the click.
        ball().performClick();
        List<View> menus = all(BallMenuView.class);
        assertEquals(1, menus.size());
        return (ViewGroup) ((ViewGroup) menus.get(0)).getChildAt(0);
    }

    @Test
    public void ballMenuOpensServiceAndWebAndLogsOut() {
        startAndLogin();
        assertNotNull(ball());
        assertTrue(ball().isShown());

        ViewGroup rows = openMenu();
        // Two rows come from MENU, and the SDK's own logout row comes last.
        assertEquals(3, rows.getChildCount());
        assertEquals("Help", SdkTestSupport.textOf(rows.getChildAt(0)));
        assertEquals("News", SdkTestSupport.textOf(rows.getChildAt(1)));
        assertEquals(game.getString(ResUtil.getStringID("fw_logout", game)), SdkTestSupport.textOf(rows.getChildAt(2)));

        // Picking a row closes the menu. The first item opens a ServiceDialog showing its title,
        // header, info and the fw_service_tel text formatted with 555, and the empty qq field adds
        // no QQ line.
        rows.getChildAt(0).performClick();
        SdkTestSupport.settle();
        assertTrue(all(BallMenuView.class).isEmpty());
        assertTrue(SdkTestSupport.showingDialog() instanceof ServiceDialog);
        String card = SdkTestSupport.textOf(SdkTestSupport.showingDialog().getWindow().getDecorView());
        assertTrue(card, card.contains("Help | Hello | We answer 9-18 | " + game.getString(ResUtil.getStringID("fw_service_tel", game), "555")));
        assertFalse(card, card.contains("QQ"));
        SdkTestSupport.click("fw_service_close");

        // The second item opens a TNWebDialog whose WebView loads the item url passed through
        // FeiLParam.buildCommonWebUrl with true.
        openMenu().getChildAt(1).performClick();
        SdkTestSupport.settle();
        assertTrue(SdkTestSupport.showingDialog() instanceof TNWebDialog);
        WebView web = (WebView) collectOne(SdkTestSupport.showingDialog().getWindow().getDecorView(), WebView.class);
        assertEquals(FeiLParam.buildCommonWebUrl("https://news.test/a", true), shadowOf(web).getLastLoadedUrl());
        SdkTestSupport.click("cw_web_close");

        // The logout row asks with an AskDialog showing the str_7 text. id_31 confirms, after
        // which the game gets OnLogout(true) and the ball is removed.
        openMenu().getChildAt(2).performClick();
        SdkTestSupport.settle();
        assertTrue(SdkTestSupport.showingDialog() instanceof AskDialog);
        assertTrue(SdkTestSupport.textOf(SdkTestSupport.view("id_33")).contains(game.getString(ResUtil.getStringID("str_7", game))));
        SdkTestSupport.click("id_31");
        assertEquals("OnLogout(true)", game.received.get(game.received.size() - 1));
        assertNull(ball());
        assertFalse(EnGMCore.isSdkLogined());
    }

    /**
     * Returns the first match in depth-first order, or null if nothing matches.
     */
    private static View collectOne(View root, Class<?> type) {
        List<View> found = new ArrayList<>();
        collect(root, type, found);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void itemIconIsNamedDrawableOrPlaceholder() {
        startAndLogin();
        ViewGroup rows = openMenu();
        // The first row uses its named fw_ball drawable. The second, whose name has no resource,
        // falls back to fw_item_icon. Tapping the ball again closes the menu.
        assertEquals(ResUtil.getDrawableID("fw_ball", game), iconOf(rows.getChildAt(0)));
        assertEquals(ResUtil.getDrawableID("fw_item_icon", game), iconOf(rows.getChildAt(1)));
        ball().performClick();
        assertTrue(all(BallMenuView.class).isEmpty());
    }

    /**
     * Reads, through the drawable's Robolectric shadow, the resource id the icon was created from.
     */
    private int iconOf(View row) {
        ImageView icon = row.findViewById(ResUtil.getID("fw_item_icon", game));
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ballHidesOnPauseAndHideEventAndComesBack() {
        startAndLogin();
        // Each init builds the ball's manager anew (the proxy inits twice at start): still one ball.
        SdkTestSupport.initSdk(game, "YOUR_APP_KEY");
        // The count is taken before the second login, so waitFor sees the new callback line as
        // well as a ball back on screen.
        int told = game.received.size();
        Manager.login();
        assertTrue(SdkTestSupport.waitFor(() -> game.received.size() > told && ball() != null));
        assertTrue(ball().isShown());
        // Pausing removes the ball, and a show request while paused has no effect. Resuming brings
        // the ball back.
        controller.pause();
        assertNull(ball());
        Bus.getDefault().post(JSBallEv.getShow());
        assertNull(ball());
        controller.resume();
        assertTrue(ball().isShown());

        // After a hide request the ball stays gone across pause and resume, and only a later show
        // restores it.
        Bus.getDefault().post(JSBallEv.getHide());
        assertNull(ball());
        controller.pause();
        controller.resume();
        assertNull(ball());
        Bus.getDefault().post(JSBallEv.getShow());
        assertTrue(ball().isShown());
    }

    @Test
    public void ballStaysOffWhenInitDidNotTurnItOn() {
        // With isXfc off in the init answer and the game switch cleared in EnGMData, no ball
        // appears after login and a show request does not create one.
        server.settings.isXfc = false;
        EnGMData.setFwGameSwitchStatus(false);
        startAndLogin();
        assertNull(ball());
        Bus.getDefault().post(JSBallEv.getShow());
        assertNull(ball());
    }

    @Test
    public void draggedBallKeepsItsPlaceAndATapStillOpensTheMenu() {
        startAndLogin();
        BallView ball = ball();
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) ball.getLayoutParams();
        int x0 = lp.leftMargin;
        int y0 = lp.topMargin;
        // Down at (10,200), then move and up at (90,150), is a drag of 80 right and 50 up. No menu
        // opens, and EnGMData keeps x0+80 and y0-50 as the ball's last place.
        touch(ball, MotionEvent.ACTION_DOWN, 10, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 90, 150);
        touch(ball, MotionEvent.ACTION_UP, 90, 150);
        assertTrue(all(BallMenuView.class).isEmpty());
        assertEquals(x0 + 80, EnGMData.getFWLastX());
        assertEquals(y0 - 50, EnGMData.getFWLastY());

        // After hide and show, the ball's margins are the kept place, not the starting one.
        Bus.getDefault().post(JSBallEv.getHide());
        Bus.getDefault().post(JSBallEv.getShow());
        lp = (ViewGroup.MarginLayoutParams) ball().getLayoutParams();
        assertEquals(x0 + 80, lp.leftMargin);
        assertEquals(y0 - 50, lp.topMargin);

        // A move of one pixel between down and up still counts as a tap and opens the menu.
        touch(ball(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(ball(), MotionEvent.ACTION_UP, 11, 11);
        assertEquals(1, all(BallMenuView.class).size());
    }

    /**
     * Builds one event with equal down and event times, dispatches it straight to the view, then
     * recycles it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
