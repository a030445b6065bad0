/*
 * Holds one ad result as either success or failure: the private constructors, reached only through
 * getSucc and getFail, set ret to SUCCESS with adsInfo, or to FAIL with adsCode and adsMsg. The
 * side that is not set keeps null or 0. There are no setters, and toString renders the fields as
 * JSON.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public class EvAdData {
    private int ret = 0;
    private int adsCode;
    private String adsInfo;
    private String adsMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvAdData(String adsInfo) {
        this.ret = SUCCESS;
        this.adsInfo = adsInfo;
    }

    private EvAdData(int adsCode, String adsMsg) {
        this.ret = FAIL;
        this.adsCode = adsCode;
        this.adsMsg = adsMsg;
    }

    public static EvAdData getSucc(String adsInfo){
        return new EvAdData(adsInfo);
    }

    public static EvAdData getFail(int adsCode,String adsMsg){
        return new EvAdData(adsCode,adsMsg);
    }

    public int getRet() {
        return ret;
    }

    public int getAdsCode() {
        return adsCode;
    }

    public String getAdsInfo() {
        return adsInfo;
    }

    public String getAdsMsg() {
        return adsMsg;
    }

    @Override
    public String toString() {
        // JSONObject.put drops null values, so getFail(3, "x") yields ret 1, adsCode 3, adsMsg "x"
        // and no adsInfo key.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("adsInfo", adsInfo);
            result.put("adsCode", adsCode);
            result.put("adsMsg", adsMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
