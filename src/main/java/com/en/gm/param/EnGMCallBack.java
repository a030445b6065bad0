/*
 * Result callback: onSuccess carries a result string, onFail a code and message.
 */
package com.en.gm.param;

public interface EnGMCallBack {
    void onSuccess(String result);
    void onFail(int errorCode,String errorMsg);
}
