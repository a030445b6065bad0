/*
 * Loads SDK settings from an assets properties file, checks that the app id, pt id and refer
 * values are present, and copies them into EnGMData's static setters. Callers go through init with
 * a Context whose assets hold the file. A missing file, or an empty or absent required key, throws
 * a RuntimeException, so no instance is returned. The getters and toString only expose what the
 * constructor read.
 */
package com.en.gm.sdk.config;

import android.content.Context;
import android.text.TextUtils;

import com.en.gm.sdk.EnGMData;
import com.en.gm.x.utils.base.TUitls;

import java.io.File;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class EnGMSDKConfig {


    /**
     * Path relative to the assets folder, joined with File.separator, so on Android it reads
     * "en/gm.ini".
     */
    private static final String CONFIG_FILE_NAME = "en" + File.separator + "gm.ini";


    private String gameId, ptId,refer;
    /**
     * Stays null when the file has no "c" key, so getKochavaGuid can return null.
     */
    private String kochavaGuid = null;

    private boolean isLand;


    private EnGMSDKConfig(Context context) {

        Properties properties = TUitls.readAssetsConfig(context, CONFIG_FILE_NAME);
        if (properties == null) {
            throw new RuntimeException("three sdk exception. config file read fail");
        }
        gameId = properties.getProperty("gmAppId");
        ptId = properties.getProperty("gmPtId");
        refer = properties.getProperty("gmRefer");
        if (properties.containsKey("c")) {
            kochavaGuid = properties.getProperty("c");
        }
        String is_land = null;
        if (properties.containsKey("gmIsLand")) {
            is_land = properties.getProperty("gmIsLand");
        }
        // Landscape unless the config explicitly sets a value other than "1"
        if (TextUtils.isEmpty(is_land)) {
            isLand = true;
        } else {
            isLand = "1".equals(is_land);
        }


        // All reads finish before these checks. EnGMData is written only when all three required
        // values are non-empty, and an empty string counts as missing.
        if (TextUtils.isEmpty(gameId)) {
            throw new RuntimeException("gm sdk exception. en/gm.ini config error, appId read exception, please check en/gm.ini.");
        }

        if (TextUtils.isEmpty(ptId)) {
            throw new RuntimeException("gm sdk exception. en/gm.ini config error, ptId read exception, please en/gm.ini.");
        }
        if (TextUtils.isEmpty(refer)) {
            throw new RuntimeException("gm sdk exception. en/gm.ini config error, refer read exception, please cen/gm.ini.");
        }

        // These are static writes made on every init, so a second init replaces the values from
        // the first.
        EnGMData.setSdkGID(gameId);
        EnGMData.setSdkPID(ptId);
        EnGMData.setSdkRefer(refer);
        EnGMData.setSdkVer("1.3.9");
    }


    public static EnGMSDKConfig init(Context context) {
        return new EnGMSDKConfig(context);
    }


    public String getGameId() {
        return gameId;
    }

    public String getKochavaGuid() {
        return kochavaGuid;
    }

    public String getPtId() {
        return ptId;
    }

    public String getRefer() {
        return refer;
    }
    public boolean isLand() {
        return isLand;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("game_id", gameId);
            jsonObject.put("pt_id", ptId);
            jsonObject.put("refer", refer);
            jsonObject.put("isLand", isLand);
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only if a put throws, and it returns the text "null" rather than a null
        // reference.
        return "null";
    }
}
