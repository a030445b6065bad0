/*
 * Single no-argument listener method, with no error path unlike EnGMCallBack.
 */
package com.en.gm.param;

public interface EnGMLogoutCallBack {
    public void onLogoutSuc();
}
