/*
 * Carries the outcome of a bind: getSucc stores bindInfo with ret SUCCESS, and getFail stores
 * bindCode and bindMsg with ret FAIL. The unused side keeps its default of null or 0, so getRet
 * tells which getters hold data.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

public class EvBind {
    private int ret = 0;
    private int bindCode;
    private String bindInfo;
    private String bindMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvBind(String bindInfo) {
        this.ret = SUCCESS;
        this.bindInfo = bindInfo;
    }

    private EvBind(int bindCode, String bindMsg) {
        this.ret = FAIL;
        this.bindCode = bindCode;
        this.bindMsg = bindMsg;
    }

    public static EvBind getSucc(String bindInfo){
        return new EvBind(bindInfo);
    }

    public static EvBind getFail(int bindCode,String bindMsg){
        return new EvBind(bindCode,bindMsg);
    }

    public int getBindCode() {
        return bindCode;
    }

    public String getBindInfo() {
        return bindInfo;
    }

    public String getBindMsg() {
        return bindMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // A success still shows bindCode 0 in the JSON, while the null bindMsg key is omitted; if
        // building the JSON throws, Object's default string is returned.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("bindInfo", bindInfo);
            result.put("bindCode", bindCode);
            result.put("bindMsg", bindMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
