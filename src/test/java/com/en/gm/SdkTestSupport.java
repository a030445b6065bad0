/*
 * Static helpers shared by the SDK tests, all run on the test thread against Robolectric's paused
 * main looper. The wait helpers drive that looper in 20 ms steps, so posted callbacks and delayed
 * tasks run. The dialog helpers search ShadowDialog's shown list from newest to oldest, which lets
 * a test click through a flow's screens by resource key. initSdk and registerAndLogin build on
 * these to bring the SDK to an initialised or logged-in state before a test's own checks.
 */
package com.en.gm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.param.EnGMCallBack;
import com.en.gm.sdk.user.login.NewLoginDialog;
import com.en.gm.server.StandInServer;
import com.en.gm.x.utils.base.ResUtil;

import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test helpers: the stand-in server the client is pointed at, a main looper that is run until
 * something happens, the dialog on screen and its views by key, and a callback that records what
 * the game would receive.
 */
public final class SdkTestSupport {

    /**
     * Static only.
     */
    private SdkTestSupport() {
    }

    /** Starts the stand-in server on 127.0.0.1 and points EnGMHouUrl.HOST and CommonParamBuilder at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer();
        server.start();
        // Both holders are static, so the address stays set for later tests in the same process
        // until another test changes it.
        EnGMHouUrl.HOST = server.getUrl();
        CommonParamBuilder.setHost(server.getUrl());
        return server;
    }

    /** Runs the main looper (moving its clock on) until the condition holds; false after 15 s. */
    public static boolean waitFor(BooleanSupplier condition) {
        // The deadline is wall time, while each step moves the looper clock 20 ms, so delays of
        // seconds on the looper pass quickly.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // idleFor advances the looper clock and runs everything due in that window, including
            // tasks posted from other threads meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            // A short real sleep gives background threads, such as HTTP calls, time to post their
            // results.
            sleep(2);
        }
        return false;
    }

    /** Runs the main looper for a while, so answers in flight and animations finish. */
    public static void settle() {
        // Unlike waitFor it never returns early. With a 2 ms sleep per step, up to about 200 steps
        // fit, moving the looper clock by up to about 4 s.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(2);
        }
    }

    /** The newest dialog that is showing, or null. */
    public static Dialog showingDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The shown list keeps dialogs that were later dismissed, so walk back from the newest and
        // skip those no longer showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The view with the given id key ("id_14") on the newest showing dialog that has one. */
    public static View view(String idKey) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            // Ids are resolved by name at run time through ResUtil, so tests refer to views by
            // their layout key string.
            View view = dialog.isShowing() ? dialog.findViewById(ResUtil.getID(idKey, dialog.getContext())) : null;
            if (view != null) {
                return view;
            }
        }
        // Failing here names the missing key, so a wrong screen shows up as the cause instead of
        // as a null pointer later.
        throw new AssertionError(idKey + " is on no showing dialog");
    }

    public static void click(String idKey) {
        view(idKey).performClick();
        // Settling after the click puts any dialog the click opens or closes in place before the
        // next lookup.
        settle();
    }

    /**
     * Only sets the text and does not settle; the click that follows does.
     */
    public static void type(String idKey, String text) {
        ((TextView) view(idKey)).setText(text);
    }

    /** Inits the SDK with the given game key and waits until it answers success. */
    public static void initSdk(Activity activity, String gameKey) {
        Recorder init = new Recorder();
        EnGMMainSDK.getInstance().gMInitEn(activity, gameKey, init);
        // Fails if init does not answer within waitFor's 15 s. The next check shows the recorded
        // call as its message when the answer is a failure.
        assertTrue(waitFor(() -> init.last() != null));
        assertTrue(init.last(), init.last().startsWith("onSuccess"));
    }

    /** Opens the login screen, registers the account and waits until the game is told of the login. */
    public static Recorder registerAndLogin(Activity activity, String name, String password) {
        Recorder login = new Recorder();
        EnGMMainSDK.getInstance().gMLoginEn(activity, login);
        // The login dialog appears only after the SDK handles the request on the main looper.
        assertTrue(waitFor(() -> showingDialog() instanceof NewLoginDialog));
        // Each key names a view on the showing dialog; because click settles, the next key is
        // looked up on the screen the click led to.
        click("id_15");
        type("id_24", name);
        type("id_25", password);
        click("id_29");
        assertTrue(waitFor(() -> login.last() != null));
        assertTrue(login.last(), login.last().startsWith("onSuccess"));
        return login;
    }

    /** The first view of the given type under root, depth first, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        // Checks root itself first, so a matching root is returned as is.
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All text shown by the views under root, joined by " | ". */
    public static String textOf(View root) {
        StringBuilder out = new StringBuilder();
        collectText(root, out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        // Skipping views that are not VISIBLE also skips their whole subtree, so text inside a
        // GONE or INVISIBLE group never appears.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views add neither text nor a separator; e.g. "OK", "", "Cancel" gives "OK |
        // Cancel".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectText(group.getChildAt(i), out);
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it; the wait loops carry on
            // regardless.
            Thread.currentThread().interrupt();
        }
    }

    /** An EnGMCallBack that keeps what it was told: "onSuccess: result" or "onFail: code msg". */
    public static class Recorder implements EnGMCallBack {
        /**
         * Public and kept in call order, so tests can check both the count and the newest entry.
         */
        public final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(String result) {
            calls.add("onSuccess: " + result);
        }

        @Override
        public void onFail(int errorCode, String errorMsg) {
            calls.add("onFail: " + errorCode + " " + errorMsg);
        }

        /**
         * Returns null rather than throwing before any call, which is what the waitFor conditions
         * test for.
         */
        public String last() {
            return calls.isEmpty() ? null : calls.get(calls.size() - 1);
        }
    }
}
