/*
 * Drives Facebook and Google sign-in and account binding end to end through the example
 * GameActivity, with the test giving the provider's reply itself. Each test starts from setUp's
 * new StandInServer and a game already showing NewLoginDialog. It starts a login or bind by a
 * click, by Manager or by EnGMMainSDK, then calls answer, which checks the pending request code,
 * delivers the result and settles. Results are read from four places: the game's received list
 * through loggedIn, Recorder callbacks, shown dialogs, and what the server received. loggedIn
 * clears received, so each call sees only the next login.
 */
package com.en.gm.sdk.user;

import static com.en.gm.SdkTestSupport.click;
import static com.en.gm.SdkTestSupport.showingDialog;
import static com.en.gm.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.en.gm.EnGMMainSDK;
import com.en.gm.EnGMQuantity;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.sdk.dialog.TipsDialog;
import com.en.gm.sdk.dialog.VisitorLoginTipsDialog;
import com.en.gm.sdk.user.bind.BindDialog;
import com.en.gm.sdk.user.helper.fb.FBHelper;
import com.en.gm.sdk.user.helper.google.GoogleHelper;
import com.en.gm.sdk.user.login.NewLoginDialog;
import com.en.gm.server.StandInServer;
import com.en.gm.x.utils.base.ResUtil;
import com.jalnonex.example.GameActivity;
import com.jalnonex.proxy.Manager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Facebook and Google sign-in and bind, in the example host: the SDK starts the provider's
 * sign-in for a result and the test answers it as the provider would.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The tests call gMLoginEn and gMBindAccountEn on this instance directly, beside the Manager
     * route the game itself uses.
     */
    private final EnGMMainSDK sdk = EnGMMainSDK.getInstance();
    private StandInServer server;
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so the emptiness checks on LOGIN_REG and VISITOR_BIND see
        // only this test's requests.
        server = SdkTestSupport.startServer();
        // setup() takes the activity through create, start and resume. The login dialog appearing
        // shows that the game's startup login has run, which every first click below relies on.
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void facebookProfileLogsInTheSameAccountEachTime() throws Exception {
        click("id_23");
        // LOGIN_INIT has already been posted with btype 2 by the time the click starts the
        // sign-in, and the same btype is sent later with LOGIN_REG.
        assertEquals("2", server.lastReceived(EnGMHouUrl.LOGIN_INIT).getString("btype"));
        answer(FBHelper.REQUEST_CODE, Activity.RESULT_OK, facebook("fb-1"));
        String uid = loggedIn();
        JSONObject request = server.lastReceived(EnGMHouUrl.LOGIN_REG);
        assertEquals("2", request.getString("btype"));
        // bdata is a JSON string nested in the request, so it is parsed a second time to read the
        // provider's userID.
        assertEquals("fb-1", new JSONObject(request.getString("bdata")).getString("userID"));
        assertFalse(Manager.isVistor());

        // The kept Facebook user: the next login starts the sign-in by itself.
        Manager.login();
        // No click is made here, yet a request is pending. The same profile must map to the same
        // uid, which shows the server matched the provider id rather than creating a new account.
        answer(FBHelper.REQUEST_CODE, Activity.RESULT_OK, facebook("fb-1"));
        assertEquals(uid, loggedIn());

        Manager.logout();
        Manager.login();
        // After logout, login shows the dialog again instead of going straight to the provider.
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        click("id_23");
        answer(FBHelper.REQUEST_CODE, Activity.RESULT_OK, facebook("fb-1"));
        assertEquals(uid, loggedIn());
    }

    @Test
    public void cancelledOrFailedSignInFailsTheLogin() {
        Recorder login = new Recorder();
        sdk.gMLoginEn(game, login);
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        click("id_23");
        // A cancel with no data fails the pending login callback with 10006, and the dialog is
        // then closed.
        answer(FBHelper.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("onFail: 10006 facebook login fail, user cancel.", login.last());
        assertTrue(waitFor(() -> showingDialog() == null));

        Recorder again = new Recorder();
        sdk.gMLoginEn(game, again);
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        click("id_22");
        // RESULT_FIRST_USER is neither OK nor CANCELED. It is reported as 10005, and only the
        // message prefix is compared.
        answer(GoogleHelper.REQUEST_CODE, Activity.RESULT_FIRST_USER, null);
        assertTrue(again.last(), again.last().startsWith("onFail: 10005 google login error"));
        // Neither failed sign-in may reach the server's login registration.
        assertTrue(server.received(EnGMHouUrl.LOGIN_REG).isEmpty());
    }

    @Test
    public void bindingAVisitorToGoogleAnswersTheBoundUserAndKeepsIt() throws Exception {
        // id_21 leads to VisitorLoginTipsDialog and id_61 completes a visitor login. The uid kept
        // here is the visitor's account.
        click("id_21");
        assertTrue(waitFor(() -> showingDialog() instanceof VisitorLoginTipsDialog));
        click("id_61");
        String uid = loggedIn();

        Recorder bind = new Recorder();
        // BIND_ALL shows BindDialog first. BIND_FB and BIND_GP below start the sign-in at once,
        // with no dialog in between.
        sdk.gMBindAccountEn(game, EnGMQuantity.BIND_ALL, bind);
        assertTrue(waitFor(() -> showingDialog() instanceof BindDialog));
        click("id_71");
        answer(GoogleHelper.REQUEST_CODE, Activity.RESULT_OK, google("gp-1"));
        assertTrue(waitFor(() -> bind.last() != null));
        // The success result is a JSON string after the Recorder's "onSuccess: " prefix. Here
        // bindType 1 follows the Google sign-in, and the same id and type are also saved into the
        // local visitor record.
        JSONObject bound = new JSONObject(bind.last().replace("onSuccess: ", ""));
        assertEquals(uid, bound.getString("userId"));
        assertEquals("gp-1", bound.getString("bindId"));
        assertEquals("1", bound.getString("bindType"));
        User visitor = User.parseLocalUser(User.getVisitor());
        assertEquals("gp-1", visitor.getBindId());
        assertEquals("1", visitor.getBindType());
        // settle lets queued work finish, so the count is final: exactly one VISITOR_BIND, and no
        // dialog left open.
        SdkTestSupport.settle();
        assertEquals(1, server.received(EnGMHouUrl.VISITOR_BIND).size());
        assertTrue(showingDialog() == null);

        // The server refuses a second bind: its message reaches the game and is shown.
        Recorder again = new Recorder();
        sdk.gMBindAccountEn(game, EnGMQuantity.BIND_FB, again);
        answer(FBHelper.REQUEST_CODE, Activity.RESULT_OK, facebook("fb-2"));
        assertTrue(waitFor(() -> again.last() != null));
        // The refusal keeps code 10001 and the server's own text. That same text is shown in a
        // TipsDialog, which id_36 closes before the logout below.
        assertEquals("onFail: 10001 this account is already bound", again.last());
        assertTrue(waitFor(() -> showingDialog() instanceof TipsDialog));
        assertTrue(SdkTestSupport.textOf(showingDialog().getWindow().getDecorView()).contains("this account is already bound"));
        click("id_36");

        // Google sign-in with the bound profile now logs in the visitor's account.
        Manager.logout();
        Manager.login();
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        click("id_22");
        answer(GoogleHelper.REQUEST_CODE, Activity.RESULT_OK, google("gp-1"));
        // The bound Google id now resolves to the visitor's uid.
        assertEquals(uid, loggedIn());
    }

    @Test
    public void failedBindSignInShowsThePlatformTip() {
        // Registers an account and logs in through the typed fields, so the binds below start from
        // a logged-in account user.
        server.addAccount("gil", "pg");
        SdkTestSupport.type("id_9", "gil");
        SdkTestSupport.type("id_10", "pg");
        click("id_14");
        loggedIn();

        Recorder bind = new Recorder();
        sdk.gMBindAccountEn(game, EnGMQuantity.BIND_FB, bind);
        answer(FBHelper.REQUEST_CODE, Activity.RESULT_CANCELED, null);
        assertEquals("onFail: 10006 facebook login fail, user cancel.", bind.last());
        assertTip("str_19");

        Recorder again = new Recorder();
        sdk.gMBindAccountEn(game, EnGMQuantity.BIND_GP, again);
        // An OK result with an empty Intent lacks the player extras and still fails as 10005.
        answer(GoogleHelper.REQUEST_CODE, Activity.RESULT_OK, new Intent());
        assertTrue(again.last(), again.last().startsWith("onFail: 10005 google login error"));
        assertTip("str_20");
        // Neither failed sign-in may produce a bind request.
        assertTrue(server.received(EnGMHouUrl.VISITOR_BIND).isEmpty());
    }

    /** Answers the sign-in the SDK started, as the provider would. */
    private void answer(int requestCode, int resultCode, Intent data) {
        // Takes the oldest pending start-for-result, so answers must follow the order the SDK
        // started them; a different request code fails the test.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        // The result goes back to the activity as onActivityResult, and settle then runs whatever
        // the SDK posts in reply.
        shadowOf(game).receiveResult(started.intent, resultCode, data);
        SdkTestSupport.settle();
    }

    /** Waits for the game's next OnLogin, which must be a success; returns its uid. */
    private String loggedIn() {
        // Entries look like "OnLogin(true, uid, token, ...)". The first OnLogin entry is used even
        // if more exist, and the whole list is cleared so the next call waits for a fresh login.
        assertTrue(waitFor(() -> game.received.stream().anyMatch(s -> s.startsWith("OnLogin("))));
        String login = game.received.stream().filter(s -> s.startsWith("OnLogin(")).findFirst().get();
        game.received.clear();
        assertTrue(login, login.startsWith("OnLogin(true, "));
        // Splitting on ", " puts the uid at index 1.
        return login.split(", ")[1];
    }

    /**
     * key names a string resource found by name through ResUtil. The tip must contain that text,
     * and id_36 then closes it.
     */
    private void assertTip(String key) {
        assertTrue(waitFor(() -> showingDialog() instanceof TipsDialog));
        assertTrue(SdkTestSupport.textOf(showingDialog().getWindow().getDecorView())
                .contains(game.getString(ResUtil.getStringID(key, game))));
        click("id_36");
    }

    /**
     * The extras are keyed by TAccount constants. Token and email are derived from the id, so the
     * same id always gives the same profile.
     */
    private static Intent facebook(String userId) {
        return new Intent().putExtra(TAccount.FB_USER_ID, userId).putExtra(TAccount.FB_TOKEN, "token-" + userId)
                .putExtra(TAccount.FB_EMAIL, userId + "@mail.test");
    }

    /**
     * The display name repeats the player id, and the email is derived from it, as in facebook.
     */
    private static Intent google(String playerId) {
        return new Intent().putExtra(TAccount.GOOGLE_PLAYER_ID, playerId).putExtra(TAccount.GOOGLE_DISPLAY_NAME, playerId)
                .putExtra(TAccount.GOOGLE_EMAIL, playerId + "@mail.test");
    }
}
