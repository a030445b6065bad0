/*
 * Decrypts each raw HTTP reply with the SDK key and IV, then reads state, data and msg into an
 * EnGMResponse. States 2 and 0 become exceptions, so only other states reach the caller as a
 * result.
 */
package com.en.gm.net;

import android.text.TextUtils;

import com.en.gm.md5.TJEncrypt;
import com.en.gm.net.exception.XLSSServerException;
import com.en.gm.net.exception.XLSSVisitorException;
import com.en.gm.sdk.EnGMData;
import com.en.gm.x.http.app.ResponseParser;
import com.en.gm.x.http.request.UriRequest;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class EnGMResponseParser implements ResponseParser {
    /**
     * No check runs before parsing; all validation happens in parse.
     */
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
    }

    @Override
    public Object parse(Type type, Class<?> rawClassType, String result) throws Throwable {
        EnGMResponse response = new EnGMResponse();

        // 解密响应
        result = TJEncrypt.decryptDInfo(EnGMData.getSdkPKey(), EnGMData.getSdkIv(), result);

        JSONObject jsonObject = new JSONObject(result);
        if (jsonObject.has("state")) {
            response.state = jsonObject.getInt("state");
        }
        if (jsonObject.has("data")) {
            String data = jsonObject.getString("data");
            // Empty text, an empty array or a quoted empty string leaves data at its default "",
            // so {"data":"[]"} yields data "".
            if (!TextUtils.isEmpty(data) && !(data.equals("[]")) && !(data.equals("\"\"")))
                response.data = data;
        }
        if (jsonObject.has("msg")) {
            response.msg = jsonObject.getString("msg");
        }

        // A missing state key stays 0 and so also throws XLSSServerException.
        if (response.state == 2) {//state==2: visitor
            throw new XLSSVisitorException(response);
        } else if (response.state == 0) {
            throw new XLSSServerException(response);
        }

        return response;
    }
}
