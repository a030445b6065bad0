/*
 * An event that carries a show or hide action code; it is created only through the two factory
 * methods, since the constructor is private.
 */
package com.en.gm.sdk.fw;

public class JSBallEv {
    public static final int TO_SHOW = 2;
    public static final int TO_HIDE = 3;
    private int action;


    private JSBallEv(int action) {
        this.action = action;
    }

    public static JSBallEv getShow() {
        return new JSBallEv(TO_SHOW);
    }

    public static JSBallEv getHide() {
        return new JSBallEv(TO_HIDE);
    }

    public int getAction() {
        return action;
    }


}
