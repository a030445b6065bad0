/*
 * Password change request: the account name, old password and new password are added to the common
 * payload, which encryptGInfo then encrypts into izXki; the old and new passwords travel under
 * old_upwd and upwd.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.ALERT_PWD, builder = CommonParamBuilder.class)
public class AlertPwdParam extends CommonParam {
    public AlertPwdParam(String name, String old, String newPwd) {
        buildGInfo(name, old, newPwd);
    }

    private void buildGInfo(String name, String old, String newPwd) {
        try {
            gTJson.put("uname", name);
            gTJson.put("old_upwd", old);
            gTJson.put("upwd", newPwd);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
