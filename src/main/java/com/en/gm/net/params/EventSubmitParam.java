/*
 * Reports a game event such as role creation, entering the game or a level-up. The submit type is
 * mapped to a server event name, the current SDK user and role fields are added to the common
 * payload, and everything is encrypted into izXki.
 */
package com.en.gm.net.params;

import com.en.gm.EnGMQuantity;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.param.EnGMSubmitData;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.user.User;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.EVENT_POST, builder = CommonParamBuilder.class)
public class EventSubmitParam extends CommonParam {
    public EventSubmitParam(EnGMSubmitData submitData) {
        buildGInfo(submitData);
    }

    /*{"uname":null,"uid":null,"dsid":null,"event":null,"ext":null,"dsname":null,"drid":null,"drname":null,"drlevel":null}*/
    private void buildGInfo(EnGMSubmitData submitData) {
        try {
            // An event that is still empty after this chain marks a submit type with no mapped
            // name.
            String event = "";
            if (submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_CREATE))
                event = "create";
            else if (submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_ENTER))
                event = "enter";
            else if (submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_UPGRADE) || submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_UPGRADE))
                event = "levelup";
            else if (submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_COMPLETION_GUID))
                event = "completion_guid";
            else if (submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_COMPLETION_RES))
                event = "loadResCompleted";
            else if (submitData.getSubmitType().equals(EnGMQuantity.SUBMIT_TYPE_EXIT)) {
                event = "exitGame";
            }

            // With no logged-in user, uname and uid are sent as empty strings.
            User userData = EnGMData.getSdkUser();
            String userId = "";
            String userName = "";
            if (null != userData) {
                userId = userData.getUserId();
                userName = userData.getUserName();
            }
            // Unmapped types send the raw submit type as event, plus ext, with no server or role
            // fields; a custom type "share" is sent as event "share".
            if ("".equals(event)) {
                gTJson.put("uname", userName);
                gTJson.put("uid", userId);
                gTJson.put("event", submitData.getSubmitType());
                gTJson.put("ext", submitData.getSubmitExt());
            } else {
                gTJson.put("uname", userName);
                gTJson.put("uid", userId);
                gTJson.put("dsid", submitData.getSubmitServerId());
                gTJson.put("event", event);
                gTJson.put("dsname", submitData.getSubmitServerName());
                gTJson.put("drid", submitData.getSubmitRoleId());
                gTJson.put("drname", submitData.getSubmitRoleName());
                gTJson.put("drlevel", submitData.getSubmitRoleLevel());
                gTJson.put("ext", submitData.getSubmitExt());
            }
            // Runs only if every put succeeded; a JSONException skips encryption.
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
