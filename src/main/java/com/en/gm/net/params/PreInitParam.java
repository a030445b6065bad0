/*
 * Builds the EnGMHouUrl.PREINIT body by nesting the caller's event map under "ext", and overrides
 * getGInfo to serialize gTJson without any "duid" entry.
 */
package com.en.gm.net.params;

import com.en.gm.net.EnGMHouUrl;
import com.en.gm.net.builder.CommonParamBuilder;
import com.en.gm.x.http.annotation.HttpRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@HttpRequest(path = EnGMHouUrl.PREINIT, builder = CommonParamBuilder.class)
public class PreInitParam extends CommonParam {

    public PreInitParam(Map<String, Object> event) {
        buildGInfo(event);
    }

    private void buildGInfo(Map<String, Object> event) {
        try {
            JSONObject jsonObject = new JSONObject(event);
            gTJson.put("ext", jsonObject);
            encryptGInfo();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    String getGInfo() {
        if (gTJson == null) return "";

        // The removal changes gTJson itself, so the key stays gone on later calls; a null gTJson
        // yields an empty string instead.
        if(gTJson.has("duid")){
            gTJson.remove("duid");
        }
        return gTJson.toString();
    }
}
