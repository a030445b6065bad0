/*
 * Builds the EnGMHouUrl.M_PAY_ORDER body from an EnGMPayBean and a User, then calls encryptGInfo
 * once every field is in gTJson.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.user.User;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.M_PAY_ORDER, builder = CommonParamBuilder.class)
public class MPayParam extends CommonParam {
    public MPayParam(EnGMPayBean payBean, User user) {
        buildGInfo(payBean, user);
    }

    private void buildGInfo(EnGMPayBean payBean, User user) {
        try {
            // payBean and user must be non-null: a null either one throws NullPointerException
            // here, and the JSONException catch does not handle it.
            gTJson.put("doid", payBean.getPayOrderId());
            gTJson.put("dsid", payBean.getPayServerId());
            gTJson.put("dsname", payBean.getPayServerName());
            gTJson.put("dext", payBean.getPayExt());
            gTJson.put("drid", payBean.getPayRoleId());
            gTJson.put("drname", payBean.getPayRoleName());
            gTJson.put("drlevel", payBean.getPayRoleLevel());
            // The float amount goes out twice, as dmoney and money, through String.valueOf, so 6f
            // is sent as "6.0" and 0.99f as "0.99".
            gTJson.put("dmoney", String.valueOf(payBean.getPayMoney()));
            gTJson.put("money", String.valueOf(payBean.getPayMoney()));
            gTJson.put("payid", payBean.getPayGoodsId());
            gTJson.put("uid", user.getUserId());
            gTJson.put("uname", user.getUserName());
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
