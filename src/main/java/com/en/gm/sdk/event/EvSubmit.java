/*
 * Holds the result of a submit request and can only be built through getSucc and getFail, since
 * both constructors are private. The success path stores ret and the fixed info text. The failure
 * path stores ret, the code and the message, and the unused fields stay at 0 or null. toString
 * writes ret, submitInfo, submitCode and submitMsg as one JSON text.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submit result: getSucc() sets submitInfo to the fixed text, getFail sets submitCode and
 * submitMsg. ret is SUCCESS or FAIL depending on which factory built it.
 */
public class EvSubmit {
    /**
     * Both constructors overwrite this initial value.
     */
    private int ret = 0;
    private static final String SUBMIT_SUCC = "submit success.";
    private String submitInfo;
    private int submitCode;
    private String submitMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvSubmit() {
        this.ret = SUCCESS;
        this.submitInfo = SUBMIT_SUCC;
    }

    private EvSubmit(int submitCode, String submitMsg) {
        this.ret = FAIL;
        this.submitCode = submitCode;
        this.submitMsg = submitMsg;
    }

    public static EvSubmit getSucc(){
        return new EvSubmit();
    }

    /**
     * ret, not submitCode, tells the two apart: a failure with code 0 has the same submitCode as a
     * success.
     */
    public static EvSubmit getFail(int submitCode,String submitMsg){
        return new EvSubmit(submitCode,submitMsg);
    }

    public int getRet() {
        return ret;
    }

    public int getSubmitCode() {
        return submitCode;
    }

    public String getSubmitInfo() {
        return submitInfo;
    }

    public String getSubmitMsg() {
        return submitMsg;
    }

    @Override
    public String toString() {
        // Null strings are left out of the JSON by org.json. submitCode is always written, and it
        // is 0 on success.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("submitInfo", submitInfo);
            result.put("submitCode", submitCode);
            result.put("submitMsg", submitMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If the put calls throw, the JSON is dropped and Object's class-name-and-hash string
            // is returned.
            return super.toString();
        }
    }
}
