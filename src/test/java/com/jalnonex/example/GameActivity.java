/*
 * Routes the activity's framework events into the static Manager and records what Manager calls
 * back. onCreate fixes the order: listener first, then the activity itself, then the saved state,
 * and init last. Every other override runs the framework's own handler before Manager's, with two
 * exceptions. Manager sees a touch before the framework does. Back reaches the framework only when
 * Manager declines it. Every callback ends in print, so received lists them in the order they
 * arrived.
 */
package com.jalnonex.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

import com.jalnonex.proxy.IGameListener;
import com.jalnonex.proxy.Manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Example host: the game engine's activity. It hands itself to Manager, forwards its lifecycle
 * and activity results, initialises the platform and logs in once init succeeds, and prints every
 * callback it gets (they are also kept in {@link #received}).
 */
public class GameActivity extends Activity implements IGameListener {

    /**
     * Public and mutable, so a test holding the activity can read it. One entry per callback, with
     * text such as "OnInit(true)".
     */
    public final List<String> received = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is set before build and init, so it is already in place when Manager starts
        // working for this activity.
        Manager.SetGameListener(this);
        Manager.build(this);
        Manager.onCreate(savedInstanceState);
        // Init is the last step of onCreate, after Manager has the activity and the saved state.
        Manager.init("1001", "nazhenen");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Manager.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Manager.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Manager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Manager.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Manager.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Manager.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Manager.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Manager.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Manager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Manager.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Manager sees every touch first, but its result is ignored, so it cannot stop the event
        // from reaching the views.
        Manager.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A true answer means Manager took the press. Only false lets the default handler run,
        // which by default finishes the activity.
        if (!Manager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    private void print(String callback) {
        received.add(callback);
        System.out.println("[game] " + callback);
    }

    @Override
    public void OnInit(boolean success) {
        // For example, true records "OnInit(true)" and then asks for login. False records
        // "OnInit(false)" and stops, so login never follows a failed init.
        print("OnInit(" + success + ")");
        if (success) {
            Manager.login();
        }
    }

    @Override
    public void OnLogin(boolean success, String uid, String token, String name, String sign, String platformUser) {
        // Only name is quoted, e.g. OnLogin(true, u, t, "n", s, p). A null String argument prints
        // as null.
        print("OnLogin(" + success + ", " + uid + ", " + token + ", \"" + name + "\", " + sign + ", " + platformUser + ")");
    }

    @Override
    public void OnBindAccount(boolean success) {
        print("OnBindAccount(" + success + ")");
    }

    @Override
    public void OnBindPhone(boolean success) {
        print("OnBindPhone(" + success + ")");
    }

    @Override
    public void OnLogout(boolean success) {
        print("OnLogout(" + success + ")");
    }

    @Override
    public void OnSecondVerify(boolean success, String info) {
        print("OnSecondVerify(" + success + ", " + info + ")");
    }

    @Override
    public void OnPay(boolean success, String msg, String orderId) {
        // A null msg or orderId prints as null, e.g. OnPay(false, null, null).
        print("OnPay(" + success + ", " + msg + ", " + orderId + ")");
    }

    @Override
    public void OnShareLink(boolean success, String info) {
        print("OnShareLink(" + success + ", " + info + ")");
    }

    @Override
    public void OnGiveLike(boolean success, String info) {
        print("OnGiveLike(" + success + ", " + info + ")");
    }

    @Override
    public void OnShareToFB(boolean success, String info) {
        print("OnShareToFB(" + success + ", " + info + ")");
    }

    @Override
    public void OnConnectQQSupport(boolean success, String info) {
        print("OnConnectQQSupport(" + success + ", " + info + ")");
    }

    @Override
    public void OnBackPressed() {
        // Unlike onBackPressed above, this is Manager's callback and only records the call.
        print("OnBackPressed()");
    }
}
