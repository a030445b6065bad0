/*
 * Builds the EnGMHouUrl.VISITOR_BIND body from the bind type and data plus, when a user is given,
 * its name and token, then calls encryptGInfo.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.sdk.user.User;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.VISITOR_BIND, builder = CommonParamBuilder.class)
public class VisitorBindParam extends CommonParam {
    public VisitorBindParam(String bType, String bdata, User user) {
        buildGInfo(bType, bdata, user);
    }

    private void buildGInfo(String bType, String bdata, User user) {
        try {
            // Unlike LoginRegParam there is no emptiness check; a null name or token is just left
            // out by put.
            if(user != null) {
                gTJson.put("uname", user.getUserName());
                gTJson.put("token", user.getToken());
            }
            gTJson.put("btype", bType);
            gTJson.put("bdata", bdata);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
