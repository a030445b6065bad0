/*
 * Reports an account-switch result with the same success and failure split as the other event
 * classes: getSucc stores userInfo with ret SUCCESS, getFail stores switchCode and switchMsg with
 * ret FAIL, and unset fields keep null or 0.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public class EvSwitch {
    private int ret = 0;
    private int switchCode;
    private String userInfo;
    private String switchMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvSwitch(String userInfo) {
        this.ret = SUCCESS;
        this.userInfo = userInfo;
    }

    private EvSwitch(int switchCode, String switchMsg) {
        this.ret = FAIL;
        this.switchCode = switchCode;
        this.switchMsg = switchMsg;
    }

    /**
     * The switchInfo argument becomes userInfo, which is also the key toString uses.
     */
    public static EvSwitch getSucc(String switchInfo){
        return new EvSwitch(switchInfo);
    }

    public static EvSwitch getFail(int switchCode, String switchMsg){
        return new EvSwitch(switchCode,switchMsg);
    }

    public int getRet() {
        return ret;
    }

    public int getSwitchCode() {
        return switchCode;
    }

    public String getSwitchMsg() {
        return switchMsg;
    }

    public String getUserInfo() {
        return userInfo;
    }

    @Override
    public String toString() {
        // Null string fields are left out of the output, while switchCode always appears, as 0 on
        // success.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("userInfo", userInfo);
            result.put("switchCode", switchCode);
            result.put("switchMsg", switchMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
