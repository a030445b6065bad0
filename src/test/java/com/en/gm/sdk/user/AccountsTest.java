/*
 * Exercises account flows the way a player would: EnGMMainSDK calls open NewLoginDialog, the test
 * types into and clicks views by resource key, and outcomes are read from a Recorder,
 * StandInServer's request log and accounts, UserUtils' local record and toasts. Each test gets a
 * new server and an initialised SDK, and accounts are either registered through the screen or
 * added on the server beforehand. The helpers at the bottom wait for the login screen, parse
 * onSuccess JSON and check toasts. Each toast check resets the toast record, so a later check sees
 * only new toasts.
 */
package com.en.gm.sdk.user;

import static com.en.gm.SdkTestSupport.click;
import static com.en.gm.SdkTestSupport.find;
import static com.en.gm.SdkTestSupport.registerAndLogin;
import static com.en.gm.SdkTestSupport.showingDialog;
import static com.en.gm.SdkTestSupport.type;
import static com.en.gm.SdkTestSupport.view;
import static com.en.gm.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.en.gm.EnGMMainSDK;
import com.en.gm.SdkTestSupport;
import com.en.gm.SdkTestSupport.Recorder;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.dialog.AlertPwdDialog;
import com.en.gm.sdk.dialog.VisitorLoginTipsDialog;
import com.en.gm.sdk.fw.view.BallMenuView;
import com.en.gm.sdk.fw.view.BallView;
import com.en.gm.sdk.user.login.AgreementDialog;
import com.en.gm.sdk.user.login.NewLoginDialog;
import com.en.gm.server.StandInServer;
import com.en.gm.x.utils.base.ResUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Login, register, visitor play, the account list, change password, close, switch and logout,
 * run through the game's API and the login screen against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Taken once per test instance; every call in a test acts on the same singleton.
     */
    private final EnGMMainSDK sdk = EnGMMainSDK.getInstance();
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.startServer();
        server.settings.isXfc = true;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTestSupport.initSdk(activity, "nazhenen");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void registerLogsInThenLoginIsAutomaticUntilLogout() throws Exception {
        Recorder login = loginScreen();
        click("id_15");
        type("id_24", "ann");
        type("id_25", "pw1");
        click("id_29");
        // Registration alone logs in: the callback gets the user JSON, the server stores the
        // password and the account becomes the first local record.
        JSONObject user = success(login);
        assertEquals("ann", user.getString("userName"));
        assertEquals("pw1", server.passwordOf("ann"));
        assertEquals("ann", UserUtils.getUserRecord().getFirst().getUserName());
        assertTrue(EnGMCore.isSdkLogined());

        Recorder again = new Recorder();
        // With a kept user, gMLoginEn signs in without any screen, through LOGIN_REG with the kept
        // name.
        sdk.gMLoginEn(activity, again);
        assertEquals(user.getString("userId"), success(again).getString("userId"));
        assertEquals("ann", server.lastReceived(EnGMHouUrl.LOGIN_REG).getString("uname"));
        assertNull(showingDialog());
        // A kept user of bind type 4 signs in once with its name and password.
        EnGMData.setLastLoginUser(new JSONObject(UserUtils.getUserRecord().getFirst().toUserString())
                .put("bindType", "4").toString());
        // Counted first, so the check below shows exactly one extra LOGIN_REG for the bind type 4
        // user.
        int logins = server.received(EnGMHouUrl.LOGIN_REG).size();
        Recorder kept = new Recorder();
        sdk.gMLoginEn(activity, kept);
        success(kept);
        SdkTestSupport.settle();
        assertEquals(logins + 1, server.received(EnGMHouUrl.LOGIN_REG).size());

        // Logout clears the login state, so the next gMLoginEn shows the screen, prefilled with
        // the last account.
        sdk.gMLogoutEn(activity);
        assertFalse(EnGMCore.isSdkLogined());
        Recorder afterLogout = loginScreen();
        assertEquals("ann", textOf("id_9"));
        assertEquals("pw1", textOf("id_10"));
        click("id_14");
        assertEquals(user.getString("userId"), success(afterLogout).getString("userId"));
        // A count of one shows the registration and the automatic logins before it never used
        // ACCOUNT_LOGIN.
        assertEquals(1, server.received(EnGMHouUrl.ACCOUNT_LOGIN).size());
    }

    @Test
    public void saveAndRegisterAsksForStorageThenRegisters() throws Exception {
        Recorder login = loginScreen();
        click("id_15");
        type("id_24", "zed");
        type("id_25", "pz");
        // id_30 without storage permission asks for it with request code 2 and registers nothing
        // yet.
        click("id_30");
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(server.received(EnGMHouUrl.ACCOUNT_REG).isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With both permissions granted, the same button registers and logs in.
        click("id_30");
        assertEquals("zed", success(login).getString("userName"));
    }

    @Test
    public void loginScreenShowsServerMessagesAndEmptyFieldTipsThenCloses() {
        server.addAccount("bob", "right");
        Recorder login = loginScreen();
        type("id_9", "bob");
        type("id_10", "wrong");
        // Server-side errors arrive as toasts carrying the server's own text.
        click("id_14");
        assertToast("wrong password");
        // An empty name or an empty password gets the str_14 or str_15 tip instead.
        type("id_9", "");
        click("id_14");
        assertToast(string("str_14"));
        type("id_9", "bob");
        type("id_10", "");
        click("id_14");
        assertToast(string("str_15"));

        click("id_15");
        type("id_24", "bob");
        type("id_25", "other");
        // Registering an existing name fails with the server's text and leaves the stored password
        // as it was.
        click("id_29");
        assertToast("account exists");
        assertEquals("right", server.passwordOf("bob"));
        type("id_24", "");
        click("id_29");
        assertToast(string("str_14"));
        type("id_24", "carl");
        type("id_25", "");
        click("id_29");
        assertToast(string("str_15"));
        assertFalse(server.hasAccount("carl"));

        // None of the failures reached the game's callback.
        assertTrue(login.calls.isEmpty());
        // After id_7, id_8 is shown; clicking it below closes the screen.
        click("id_7");
        assertTrue(view("id_8").isShown());
        // Closed while a login is still out: the game hears only the cancel, and no tip shows.
        type("id_9", "bob");
        type("id_10", "right");
        int sent = server.received(EnGMHouUrl.ACCOUNT_LOGIN).size();
        // performClick fires the login directly and id_8 follows at once, so the close lands while
        // that login request is still out.
        view("id_14").performClick();
        click("id_8");
        // Waits until the server has the login, then settles, so a late success answer or toast
        // would have had its chance to appear.
        assertTrue(waitFor(() -> server.received(EnGMHouUrl.ACCOUNT_LOGIN).size() == sent + 1));
        SdkTestSupport.settle();
        assertEquals(List.of("onFail: 10006 user cancel."), login.calls);
        // Null only because assertToast reset the toast record after the last check.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> showingDialog() == null));
    }

    @Test
    public void agreementMustBeAcceptedBeforeLogin() {
        server.addAccount("eve", "pe");
        Recorder login = loginScreen();
        type("id_9", "eve");
        type("id_10", "pe");
        ((CheckBox) view("id_12")).setChecked(false);
        // With id_12 unchecked, both id_14 and id_13 stop at AgreementDialog and send nothing;
        // id_98 there returns to the screen with the box checked again.
        click("id_14");
        assertTrue(showingDialog() instanceof AgreementDialog);
        assertTrue(server.received(EnGMHouUrl.ACCOUNT_LOGIN).isEmpty());
        click("id_98");
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        assertTrue(((CheckBox) view("id_12")).isChecked());
        ((CheckBox) view("id_12")).setChecked(false);
        click("id_13");
        assertTrue(showingDialog() instanceof AgreementDialog);
        click("id_98");
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        assertTrue(((CheckBox) view("id_12")).isChecked());
        // Only now, with the box checked, does the login go out.
        click("id_14");
        assertEquals("eve", success(login).optString("userName"));

        sdk.gMLogoutEn(activity);
        Recorder register = loginScreen();
        click("id_15");
        ((CheckBox) view("id_27")).setChecked(false);
        // The register page has its own box, id_27, held to the same rule.
        type("id_24", "fred");
        type("id_25", "pf");
        click("id_29");
        assertTrue(showingDialog() instanceof AgreementDialog);
        assertFalse(server.hasAccount("fred"));
        click("id_98");
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        assertTrue(((CheckBox) view("id_27")).isChecked());
        click("id_29");
        assertEquals("fred", success(register).optString("userName"));
    }

    @Test
    public void visitorPlaySavesItsAccountPictureAndKeepsTheVisitor() throws Exception {
        Recorder login = loginScreen();
        click("id_21");
        assertTrue(waitFor(() -> showingDialog() instanceof VisitorLoginTipsDialog));
        // The tips dialog shows the new visitor's name and the password the server holds for it,
        // before the game hears anything.
        String name = textOf("id_58");
        assertEquals(server.passwordOf(name), textOf("id_59"));
        assertTrue(login.calls.isEmpty());
        click("id_61");
        assertToast(string("str_3"));
        // The str_3 toast follows id_61, and no permission request is made.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        JSONObject user = success(login);
        assertEquals(name, user.getString("userName"));
        // The visitor is also kept locally and parses back to the same name.
        assertEquals(name, User.parseLocalUser(User.getVisitor()).getUserName());

        sdk.gMLogoutEn(activity);
        Recorder again = loginScreen();
        click("id_21");
        // After logout, id_21 logs the kept visitor straight back in with the same userId and
        // without a second VISITOR_REG.
        assertEquals(user.getString("userId"), success(again).getString("userId"));
        assertEquals(1, server.received(EnGMHouUrl.VISITOR_REG).size());

        // With removable external storage gone, the visitor is kept in the internal files folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        ShadowEnvironment.setExternalStorageRemovable(Environment.getExternalStorageDirectory(), true);
        String visitor = User.getVisitor();
        User.storeVisitor(visitor);
        // EnGMData's visitor is emptied, and getVisitor still returns the string stored just
        // before.
        EnGMData.setVisitor("");
        assertEquals(visitor, User.getVisitor());
    }

    @Test
    public void accountListPicksAndDeletesAndPasswordChanges() throws Exception {
        // Each register logs out again, so both accounts are kept locally and the screen shows
        // next.
        register("ann", "pa");
        register("bob", "pb");
        Recorder login = loginScreen();
        // The screen is prefilled with the most recent account, which also heads the list.
        assertEquals("bob", textOf("id_9"));
        ViewGroup rows = openAccountList();
        assertEquals(2, rows.getChildCount());
        assertEquals("bob", name(rows.getChildAt(0)).getText().toString());
        // Picking the second row fills both fields with ann's kept name and password.
        name(rows.getChildAt(1)).performClick();
        assertEquals("ann", textOf("id_9"));
        assertEquals("pa", textOf("id_10"));

        // id_17 opens AlertPwdDialog prefilled with the selected account; the new password goes in
        // id_112 and id_113 submits it.
        click("id_17");
        assertTrue(showingDialog() instanceof AlertPwdDialog);
        assertEquals("ann", textOf("id_110"));
        assertEquals("pa", textOf("id_111"));
        type("id_112", "pa2");
        click("id_113");
        assertToast(string("str_29"));
        assertEquals("pa2", server.passwordOf("ann"));
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        // Index 1, because bob, registered last, stays first in the record.
        assertEquals("pa2", UserUtils.getUserRecord().get(1).getUserPassword());

        rows = openAccountList();
        // Deleting row 0 removes bob; ann then becomes row 0 of the same list view.
        rows.getChildAt(0).findViewById(ResUtil.getID("acc_pop_delete", activity)).performClick();
        assertEquals(1, UserUtils.getUserRecord().size());
        assertEquals("ann", UserUtils.getUserRecord().getFirst().getUserName());
        // Deleting the last account also empties both fields on the screen.
        rows.getChildAt(0).findViewById(ResUtil.getID("acc_pop_delete", activity)).performClick();
        SdkTestSupport.settle();
        assertTrue(UserUtils.getUserRecord().isEmpty());
        assertEquals("", textOf("id_9"));
        assertEquals("", textOf("id_10"));
        assertTrue(login.calls.isEmpty());
    }

    @Test
    public void switchShowsTheLoginScreenAndAnswersTheSwitchCallback() throws Exception {
        server.addAccount("cat", "pc");
        server.addAccount("dan", "pd");
        Recorder login = loginScreen();
        type("id_9", "cat");
        type("id_10", "pc");
        click("id_14");
        success(login);

        Recorder switching = new Recorder();
        // Switching reuses the login screen but answers the Recorder passed to gMSwitchAccountEn;
        // closing gives that Recorder the cancel.
        sdk.gMSwitchAccountEn(activity, switching);
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        click("id_8");
        assertEquals("onFail: 10006 user cancel.", switching.last());

        Recorder switched = new Recorder();
        sdk.gMSwitchAccountEn(activity, switched);
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        type("id_9", "dan");
        type("id_10", "pd");
        click("id_14");
        assertEquals("dan", success(switched).getString("userName"));
        // The first login's Recorder got no second call from the switch.
        assertEquals(1, login.calls.size());
        assertEquals("dan", UserUtils.getUserRecord().getFirst().getUserName());
    }

    @Test
    public void ballMenuLogoutCallsTheLogoutCallback() {
        server.addAccount("fay", "pf");
        boolean[] loggedOut = {false};
        // The flag flips only when the SDK calls the logout callback.
        sdk.addGMLogoutCallbackEn(() -> loggedOut[0] = true);
        Recorder login = loginScreen();
        type("id_9", "fay");
        type("id_10", "pf");
        click("id_14");
        success(login);
        SdkTestSupport.settle();
        // After login, a BallView is shown in the activity's window.
        View ball = find(activity.getWindow().getDecorView(), BallView.class);
        assertTrue(ball != null && ball.isShown());
        ball.performClick();
        SdkTestSupport.settle();
        ViewGroup menu = (ViewGroup) ((ViewGroup) find(activity.getWindow().getDecorView(), BallMenuView.class)).getChildAt(0);
        // The last entry in the ball menu's first child leads to a confirm step: nothing is logged
        // out until id_31 is clicked.
        menu.getChildAt(menu.getChildCount() - 1).performClick();
        SdkTestSupport.settle();
        assertFalse(loggedOut[0]);
        click("id_31");
        assertTrue(loggedOut[0]);
        assertFalse(EnGMCore.isSdkLogined());
        // Once logged out, gMLoginEn shows the screen again.
        loginScreen();
    }

    /** gMLoginEn with no kept user (or after a logout): the login screen shows. */
    private Recorder loginScreen() {
        Recorder login = new Recorder();
        sdk.gMLoginEn(activity, login);
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        return login;
    }

    /**
     * Registers and logs in, then logs out, leaving the account kept locally for the next login
     * screen.
     */
    private void register(String name, String password) {
        registerAndLogin(activity, name, password);
        sdk.gMLogoutEn(activity);
    }

    /**
     * Opens the account popup from id_11_1 and returns its list view; the popup is the latest one
     * Robolectric tracked for the application.
     */
    private ViewGroup openAccountList() {
        click("id_11_1");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(ResUtil.getID("acc_pop_list", activity));
    }

    private TextView name(View row) {
        return row.findViewById(ResUtil.getID("acc_pop_name", activity));
    }

    /**
     * Waits for an answer, requires onSuccess and parses the rest as the user JSON; a parse
     * failure fails the test with the recorded text.
     */
    private static JSONObject success(Recorder recorder) {
        assertTrue(waitFor(() -> recorder.last() != null));
        assertTrue(recorder.last(), recorder.last().startsWith("onSuccess: "));
        try {
            return new JSONObject(recorder.last().substring("onSuccess: ".length()));
        } catch (Exception e) {
            throw new AssertionError(recorder.last(), e);
        }
    }

    private static String textOf(String idKey) {
        return ((TextView) view(idKey)).getText().toString();
    }

    /**
     * Resolves a string resource by its key through ResUtil, so tips are compared with the text
     * the SDK shows.
     */
    private String string(String key) {
        return activity.getString(ResUtil.getStringID(key, activity));
    }

    /**
     * Polls until the latest toast equals text, then resets the toast record so a later check
     * cannot pass on this toast.
     */
    private static void assertToast(String text) {
        assertTrue("toast " + text + ", got " + ShadowToast.getTextOfLatestToast(),
                waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast())));
        ShadowToast.reset();
    }
}
