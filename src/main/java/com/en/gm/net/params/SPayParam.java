/*
 * Builds the EnGMHouUrl.S_PAY_ORDER body from the pay bean, the user and a pay-way string, then
 * calls encryptGInfo after all fields are in gTJson.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.user.User;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.S_PAY_ORDER, builder = CommonParamBuilder.class)
public class SPayParam extends CommonParam {
    public SPayParam(EnGMPayBean payBean, User user, String payWay) {
        buildGInfo(payBean, user, payWay);
    }

    private void buildGInfo(EnGMPayBean payBean, User user, String payWay) {
        try {
            gTJson.put("doid", payBean.getPayOrderId());
            gTJson.put("dsid", payBean.getPayServerId());
            gTJson.put("dsname", payBean.getPayServerName());
            gTJson.put("dext", payBean.getPayExt());
            gTJson.put("drid", payBean.getPayRoleId());
            gTJson.put("drlevel", payBean.getPayRoleLevel());
            // Unlike MPayParam, this sends the string amount and moid, and PayBuilder sets neither
            // one. Callers must call setPayMMoney and setPayMoid first; otherwise String.valueOf
            // makes dmoney the text "null" and put drops moid.
            gTJson.put("dmoney", String.valueOf(payBean.getPayMMoney()));
            gTJson.put("moid", payBean.getPayMoid());
            gTJson.put("pway", payWay);
            // user must be non-null, and its token is sent here but not by MPayParam.
            gTJson.put("token", user.getToken());
            gTJson.put("uid", user.getUserId());
            gTJson.put("uname", user.getUserName());
            gTJson.put("payid", payBean.getPayGoodsId());
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
