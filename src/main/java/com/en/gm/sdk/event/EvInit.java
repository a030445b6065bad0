/*
 * Carries the init outcome in three shapes: the no-argument getSucc stores the fixed text
 * INIT_SUCC as initInfo, getSucc(adsInfo) stores only adsInfo, and getFail stores initCode and
 * initMsg with ret FAIL. Fields not set by the chosen constructor stay null or 0.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public class EvInit {
    private int ret = 0;
    private static final String INIT_SUCC = "init success.";
    private String initInfo;
    private int initCode;
    private String initMsg;
    private String adsInfo;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvInit() {
        this.ret = SUCCESS;
        this.initInfo = INIT_SUCC;
    }

    /**
     * Unlike the no-argument success, this leaves initInfo null, so getInitInfo cannot be used to
     * detect success; getRet can.
     */
    private EvInit(String adsInfo) {
        this.ret = SUCCESS;
        this.adsInfo = adsInfo;
    }

    private EvInit(int initCode, String initMsg) {
        this.ret = FAIL;
        this.initCode = initCode;
        this.initMsg = initMsg;
    }

    public static EvInit getSucc(){
        return new EvInit();
    }

    public static EvInit getSucc(String adsInfo){
        return new EvInit(adsInfo);
    }

    public static EvInit getFail(int initCode,String initMsg){
        return new EvInit(initCode,initMsg);
    }

    public String getAdsInfo() {
        return adsInfo;
    }

    public int getInitCode() {
        return initCode;
    }

    public String getInitInfo() {
        return initInfo;
    }

    public String getInitMsg() {
        return initMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // Serializes all five fields, and put drops the null ones, e.g. getFail(10002, msg) gives
        // only ret 1, initCode 10002 and initMsg.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("initInfo", initInfo);
            result.put("initCode", initCode);
            result.put("initMsg", initMsg);
            result.put("adsInfo", adsInfo);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
