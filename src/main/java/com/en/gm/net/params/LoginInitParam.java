/*
 * Login init request: the given type is sent as btype alongside the common device and SDK fields,
 * encrypted into izXki for the LOGIN_INIT path.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.LOGIN_INIT, builder = CommonParamBuilder.class)
public class LoginInitParam extends CommonParam {
    public LoginInitParam(String type) {
        buildGInfo(type);
    }

    private void buildGInfo(String type) {
        try {
            gTJson.put("btype", type);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
