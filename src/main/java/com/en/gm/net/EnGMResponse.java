/*
 * Holds one decoded server reply; EnGMResponseParser fills it, and the server and visitor
 * exceptions carry it.
 */
package com.en.gm.net;

import com.en.gm.x.http.annotation.HttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

@HttpResponse(parser = EnGMResponseParser.class)
public class EnGMResponse {
    /**
     * These defaults make a reply that lacks these keys read as a failure, because the parser
     * throws for state 0.
     */
    public int state = 0;
    public String data = "";
    public String msg = "fail";

    @Override
    public String toString() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("state", state);
            jsonObject.put("data", data);
            jsonObject.put("msg", msg);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return super.toString();
        }
    }
}
