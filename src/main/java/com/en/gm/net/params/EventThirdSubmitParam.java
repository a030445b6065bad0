/*
 * Reports a third-party statistics event: the event type is mapped to active, login, reg or pay,
 * the user identity is added, and the payload is encrypted into izXki. ext is always sent empty.
 */
package com.en.gm.net.params;

import com.en.gm.EnGMQuantity;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.sdk.EnGMData;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.THIRD_PARTY_POST, builder = CommonParamBuilder.class)
public class EventThirdSubmitParam extends CommonParam {
    public EventThirdSubmitParam(String eventType) {
        buildGInfo(eventType);
    }

    /*{"uname":null,"uid":null,"event":null,"ext":null}*/
    private void buildGInfo(String eventType) {
        try {
            String event = "";
            if (eventType.equals(EnGMQuantity.SUBMIT_TYPE_ACTIVE))
                event = "active";
            else if (eventType.equals(EnGMQuantity.SUBMIT_TYPE_LOGIN))
                event = "login";
            else if (eventType.equals(EnGMQuantity.SUBMIT_TYPE_REG)) {
                event = "reg";
            } else if (eventType.equals(EnGMQuantity.SUBMIT_TYPE_PAY)) {
                event = "pay";
            }
            // Login, reg and pay read the SDK user without a null check, so a user must be set
            // before these are sent; active and unmapped types fall back to empty uname and uid.
            if (!"".equals(event) && !eventType.equals(EnGMQuantity.SUBMIT_TYPE_ACTIVE)) {
                gTJson.put("uname", EnGMData.getSdkUser().getUserName());
                gTJson.put("uid", EnGMData.getSdkUser().getUserId());
            } else {
                if (EnGMData.getSdkUser() == null) {
                    gTJson.put("uname", "");
                    gTJson.put("uid", "");
                } else {
                    gTJson.put("uname", EnGMData.getSdkUser().getUserName());
                    gTJson.put("uid", EnGMData.getSdkUser().getUserId());
                }
            }
            // An unmapped type is sent as event "", not as its raw value.
            gTJson.put("event", event);
            gTJson.put("ext", "");
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
