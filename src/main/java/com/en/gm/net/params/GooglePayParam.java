/*
 * Google payment verification request: the verify, uuid and signature strings are added to the
 * common device and SDK fields and encrypted into izXki for the GOOGLE_PAY path.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.GOOGLE_PAY, builder = CommonParamBuilder.class)
public class GooglePayParam extends CommonParam {
    public GooglePayParam(String verify, String uuid, String signature) {
        buildGInfo(verify, uuid, signature);
    }

    private void buildGInfo(String verify, String uuid, String signature) {
        try {
            gTJson.put("verify", verify);
            gTJson.put("uuid", uuid);
            gTJson.put("signature", signature);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
