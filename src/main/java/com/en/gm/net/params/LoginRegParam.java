/*
 * Builds the JSON body for EnGMHouUrl.LOGIN_REG by filling the inherited gTJson and then calling
 * encryptGInfo. One constructor form also sends bdata and the other does not; both add the user's
 * name and password only when each value is present.
 */
package com.en.gm.net.params;

import android.text.TextUtils;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.sdk.user.User;
import com.en.gm.x.http.annotation.HttpRequest;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.LOGIN_REG, builder = CommonParamBuilder.class)
public class LoginRegParam extends CommonParam {
    public LoginRegParam(String bType,String bData, User user){
        buildGInfo(bType,bData, user);
    }

    private void buildGInfo(String bType,String bData, User user){
        try {
            // If bData is null, org.json's put removes the key instead of storing a null, so the
            // body simply has no bdata.
            gTJson.put("bdata", bData);
            gTJson.put("btype", bType);
            // A credential is added only when user is non-null and the value is non-empty, so a
            // null user or a "" name leaves that key out.
            if(user!= null && !TextUtils.isEmpty(user.getUserName())){
                gTJson.put("uname", user.getUserName());
            }
            if(user!= null && !TextUtils.isEmpty(user.getUserPassword())){
                gTJson.put("upwd", user.getUserPassword());
            }
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public LoginRegParam(String bType, User user){
        buildGInfo(bType, user);
    }

    private void buildGInfo(String bType, User user){
        try {
            gTJson.put("btype", bType);
            if(user!= null && !TextUtils.isEmpty(user.getUserName())){
                gTJson.put("uname", user.getUserName());
            }
            if(user!= null && !TextUtils.isEmpty(user.getUserPassword())){
                gTJson.put("upwd", user.getUserPassword());
            }
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
