/*
 * Holds the result of a payment and can only be built through getSucc and getFail, since the
 * constructors are private. A success fills ret and payInfo. A failure fills ret, payCode and
 * payMsg, and the fields of the other branch keep their defaults of 0 or null. toString writes all
 * four under their field names as one JSON text.
 */
package com.en.gm.sdk.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pay result: success carries payInfo, failure carries payCode and payMsg. ret is SUCCESS or
 * FAIL depending on which factory built it.
 */
public class EvPay {
    private int ret = 0;
    private int payCode;
    private String payInfo;
    private String payMsg;

    public static final int SUCCESS = 0;
    public static final int FAIL = 1;

    /**
     * payInfo is stored as given; a null here means the payInfo key is absent from the JSON.
     */
    private EvPay(String payInfo) {
        this.ret = SUCCESS;
        this.payInfo = payInfo;
    }

    private EvPay(int payCode, String payMsg) {
        this.ret = FAIL;
        this.payCode = payCode;
        this.payMsg = payMsg;
    }

    public static EvPay getSucc(String payInfo){
        return new EvPay(payInfo);
    }

    /**
     * Test getRet rather than the code: a failure with payCode 0 looks like a success in payCode,
     * but ret is FAIL.
     */
    public static EvPay getFail(int payCode,String payMsg){
        return new EvPay(payCode,payMsg);
    }

    public int getPayCode() {
        return payCode;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getPayMsg() {
        return payMsg;
    }

    public int getRet() {
        return ret;
    }

    @Override
    public String toString() {
        // Null strings are left out of the JSON by org.json. payCode is always written, and it is
        // 0 on success.
        try {
            JSONObject result = new JSONObject();
            result.put("ret", ret);
            result.put("payInfo", payInfo);
            result.put("payCode", payCode);
            result.put("payMsg", payMsg);
            return result.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON throws, this falls back to Object's class-name-and-hash string.
            return super.toString();
        }
    }
}
