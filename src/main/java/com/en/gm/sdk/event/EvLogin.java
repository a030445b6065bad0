/*
 * Reports a login result built only through getSucc or getFail: success keeps the user data string
 * with ret SUCCESS, and failure keeps loginCode and loginMsg with ret FAIL. Fields that the chosen
 * factory does not set stay null or 0.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public class EvLogin {
    private int ret = 0;
    private int loginCode;
    private String userInfo;
    private String loginMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvLogin(String userInfo) {
        this.ret = SUCCESS;
        this.userInfo = userInfo;
    }

    private EvLogin(int loginCode, String loginMsg) {
        this.ret = FAIL;
        this.loginCode = loginCode;
        this.loginMsg = loginMsg;
    }

    /**
     * The loginInfo argument is stored as userInfo and read back through getUserInfo.
     */
    public static EvLogin getSucc(String loginInfo){
        return new EvLogin(loginInfo);
    }

    public static EvLogin getFail(int loginCode,String loginMsg){
        return new EvLogin(loginCode,loginMsg);
    }

    public int getLoginCode() {
        return loginCode;
    }

    public String getLoginMsg() {
        return loginMsg;
    }

    public int getRet() {
        return ret;
    }

    public String getUserInfo() {
        return userInfo;
    }
    @Override
    public String toString() {
        // In the JSON, a success shows loginCode 0 and omits the null loginMsg key.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("userInfo", userInfo);
            result.put("loginCode", loginCode);
            result.put("loginMsg", loginMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
