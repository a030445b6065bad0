/*
 * Base for the encrypted API requests: the constructor fills gTJson with app, device and SDK
 * identifiers, and a subclass adds its own keys and then calls encryptGInfo. encryptGInfo encrypts
 * the JSON with the SDK key and IV into izXki and drops gTJson. Subclasses must add their fields
 * before calling encryptGInfo, because gTJson is null afterwards.
 */
package com.en.gm.net.params;

import android.text.TextUtils;

import com.en.gm.md5.TJEncrypt;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.x.http.RequestParams;
import com.en.gm.x.utils.AppUtils;
import com.en.gm.x.utils.Utils;
import com.en.gm.x.utils.base.Dev;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParam extends RequestParams {
    // Field names are used as request parameter names
    JSONObject gTJson = null;
    String izXki = null;

    CommonParam() {
        buildCommon();
    }

    private void buildCommon() {
        gTJson = new JSONObject();
        try {
            gTJson.put("pid", EnGMData.getSdkPID());
            gTJson.put("gid", EnGMData.getSdkGID());
            gTJson.put("refer", EnGMData.getSDKRefer());
            gTJson.put("version", AppUtils.getAppVersionName(EnGMCore.getApp().getPackageName()));
            gTJson.put("sdkver", "1.3.9");
            // Unix time in whole seconds; integer division drops the remainder, so 5999 ms gives
            // "5".
            gTJson.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            gTJson.put("duid", EnGMData.getDuid());
            gTJson.put("mac", Dev.getMacAddress(EnGMCore.getApp()));
            gTJson.put("imei", Dev.getPhoneIMEI(EnGMCore.getApp()));
            gTJson.put("idfa", "");
            gTJson.put("language", Utils.getSystemLanguage());
            gTJson.put("idfv", "");
            gTJson.put("adid", EnGMData.getGoogleAdid());
            gTJson.put("gsy", !TextUtils.isEmpty(EnGMData.getSdkGsy()) ? EnGMData.getSdkGsy() : "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void encryptGInfo() {
        // Calls getGInfo virtually, so a subclass override such as InitParam's can edit the JSON
        // just before it is encrypted.
        izXki = TJEncrypt.encryptDInfo(EnGMData.getSdkPKey(), EnGMData.getSdkIv(), getGInfo());
        gTJson = null;
    }

    String getGInfo() {
        if (null == gTJson)
            return "";
        return gTJson.toString();
    }
}
