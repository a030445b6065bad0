/*
 * Holds the result of an exit request and can only be built through getSucc and getFail, since
 * both constructors are private. The success path fills ret and the fixed info text. The failure
 * path fills ret, the code and the message, and the other branch's fields keep their defaults of 0
 * or null. toString writes the four fields as one JSON text under the keys ret, exitInfo, exitCode
 * and exitMsg.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Exit result: getSucc() sets exitInfo to the fixed text, getFail sets exitCode and exitMsg. ret
 * is SUCCESS or FAIL depending on which factory built it.
 */
public class EvExit {
    /**
     * Both constructors overwrite this initial value.
     */
    private int ret = 0;
    private static final String EXIT_SUCC = "exit success.";
    private String exitInfo;
    private int exitCode;
    private String exitMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    private EvExit() {
        this.ret = SUCCESS;
        this.exitInfo = EXIT_SUCC;
    }

    private EvExit(int exitCode, String exitMsg) {
        this.ret = FAIL;
        this.exitCode = exitCode;
        this.exitMsg = exitMsg;
    }

    public static EvExit getSucc(){
        return new EvExit();
    }

    /**
     * getRet is the value to test: a failure built with exitCode 0 has the same code as a success,
     * but its ret is FAIL.
     */
    public static EvExit getFail(int exitCode,String exitMsg){
        return new EvExit(exitCode,exitMsg);
    }

    public int getExitCode() {
        return exitCode;
    }

    public String getExitInfo() {
        return exitInfo;
    }

    public String getExitMsg() {
        return exitMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // Null strings are left out of the JSON by org.json. exitCode is always written, and it is
        // 0 on success.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("exitInfo", exitInfo);
            result.put("exitCode", exitCode);
            result.put("exitMsg", exitMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If the put calls throw, the JSON is dropped and Object's class-name-and-hash string
            // is returned instead.
            return super.toString();
        }
    }
}
