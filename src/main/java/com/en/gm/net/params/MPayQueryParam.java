/*
 * Builds the parameters of the MPay order query. The constructor fills gTJson from EnGMData's
 * current order and signed-in user, then encrypts it, so the values are those at construction
 * time. The path and param builder come from the HttpRequest annotation.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.user.User;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

/**
 * Request for "order/search" about the current order (EnGMData's current MPay order), with the
 * signed-in user's uid and uname when there is one.
 */
@HttpRequest(path = EnGMHouUrl.MPAY_QUERY, builder = CommonParamBuilder.class)
public class MPayQueryParam extends CommonParam {
    public MPayQueryParam() {
        // The data is read once here; creating the param before the current order is set would
        // send the earlier value.
        buildGInfo();
    }

    private void buildGInfo() {
        try {
            // With org.json, putting a null value removes the key, so a missing order id leaves
            // "moid" out.
            gTJson.put("moid", EnGMData.getCurrentMPayOrder());
            User user = EnGMData.getSdkUser();
            if (user != null) {
                gTJson.put("uid", user.getUserId());
                gTJson.put("uname", user.getUserName());
            }
            // This must come after every put, so that the encrypted copy holds all the fields.
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
