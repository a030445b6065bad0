/*
 * SDK init request: adds screen, device, network and install details to the common payload.
 * encryptGInfo then encrypts it through this class's getGInfo, which strips duid first.
 */
package com.en.gm.net.params;

import com.en.gm.EnGMQuantity;
import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.x.http.annotation.HttpRequest;
import com.en.gm.x.utils.DeviceUtils;
import com.en.gm.x.utils.NetworkUtils;
import com.en.gm.x.utils.ScreenUtils;
import com.en.gm.x.utils.base.Dev;
import com.en.gm.x.utils.base.TUitls;

import org.json.JSONException;

@HttpRequest(path = EnGMHouUrl.INIT, builder = CommonParamBuilder.class)
public class InitParam extends CommonParam {
    public InitParam() {
        buildGInfo();
    }

    private void buildGInfo() {
        try {
            // Width and height are joined with x, so 1080 and 2340 give "1080x2340".
            gTJson.put("resolution", ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight());
            gTJson.put("model", DeviceUtils.getModel());
            gTJson.put("os", "1");
            gTJson.put("sysver", EnGMQuantity.OS_VER);
            // Overwrites the language value set in CommonParam, since JSONObject.put replaces an
            // existing key.
            gTJson.put("language", TUitls.getLanguageCode());
            gTJson.put("brand", DeviceUtils.getManufacturer());
            gTJson.put("pkgid", EnGMCore.getApp().getPackageName());
            gTJson.put("ntype", TUitls.getNetWorkTypeName());
            gTJson.put("nname", NetworkUtils.getNetworkOperatorName());
            if (gTJson.has("deviceid")) {
                gTJson.remove("deviceid");
            }
            // install is "1" when EnGMData reports a first start and "0" otherwise.
            if (EnGMData.isFirstStart()) {
                gTJson.put("install", "1");
            } else {
                gTJson.put("install", "0");
            }
            gTJson.put("clientid", Dev.getClientId(EnGMCore.getApp()));
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    String getGInfo() {
        if (null == gTJson)
            return "";
        if (gTJson.has("duid")) {
            gTJson.remove("duid");
        }
        return gTJson.toString();
    }
}
