/*
 * Account registration request: the name and password are added to the common payload, and
 * encryptGInfo seals it into izXki; if a put fails, the exception is only printed and izXki stays
 * null.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.ACCOUNT_REG, builder = CommonParamBuilder.class)
public class AccountRegParam extends CommonParam {

    public AccountRegParam(String name, String pwd) {
        buildGInfo(name, pwd);
    }

    private void buildGInfo(String name, String pwd) {
        try {
            gTJson.put("uname", name);
            gTJson.put("upwd", pwd);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
