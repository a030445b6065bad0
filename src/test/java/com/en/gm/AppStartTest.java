/*
 * Robolectric tests of what application start leaves behind. The first test checks the values
 * startup stores: game id, Adjust token, advertising ids, an empty order table and debug flags. It
 * then checks that a debug file on the SD card turns the debug config on, and reads the JSON
 * config returned for an activity. The second test checks that an Adjust event gets the event
 * callback parameter only when a non-empty name is given.
 */
package com.en.gm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.pay.google.GoogleOrderEnity;
import com.en.gm.x.utils.SDCardUtils;
import com.en.gm.x.x;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * The app's start: AYJSApplication.onCreate, the config answer and Adjust events.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWholeAndAnswersItsConfig() throws Exception {
        // Lets startup work queued on the main looper finish before its results are read.
        SdkTestSupport.settle();
        assertEquals("1001", EnGMData.getSdkGID());
        assertEquals("YOUR_ADJUST_APP_TOKEN", Adjust.getConfig().getAppToken());
        assertTrue(LitePal.findAll(GoogleOrderEnity.class).isEmpty());
        // The stored Google ad id must equal what the advertising id client itself returns.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()).getId(),
                EnGMData.getGoogleAdid());
        assertFalse(EnGMData.getAdjustAdid().isEmpty());
        // Debug logging is off unless Sample_Debug.ini on the SD card turns it on.
        assertFalse(EnGMData.isLogSwitch());
        assertFalse(x.Ext.isDebug());
        // Mark external storage as mounted before writing under SDCardUtils.getSDCardPath().
        // getDebugConfig reads the file when called, so writing it after startup is enough.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Path ini = Files.createDirectories(Paths.get(SDCardUtils.getSDCardPath())).resolve("Sample_Debug.ini");
        Files.write(ini, "debugSwitch=1\n".getBytes());
        assertTrue(EnGMApplication.getDebugConfig());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The config comes back as a JSON string; every field is compared as a string except
        // isLand.
        JSONObject config = new JSONObject(EnGMMainSDK.getInstance().gMSdkGetConfigEn(activity));
        assertEquals("1001", config.getString("game_id"));
        assertEquals("1", config.getString("pt_id"));
        assertEquals("default", config.getString("refer"));
        assertTrue(config.getBoolean("isLand"));
    }

    @Test
    public void adjustEventCarriesItsCallbackParameterOnlyWhenGiven() {
        // Cleared first, so indexes 0 and 1 hold this test's two events whatever ran before.
        Adjust.clearTrackedEvents();
        EnGMMainSDK.getInstance().submitAdjustEvent("tok", "Login");
        // An empty name counts as not given, so this second event carries no callback parameters.
        EnGMMainSDK.getInstance().submitAdjustEvent("tok2", "");
        AdjustEvent withExt = Adjust.getTrackedEvents().get(0);
        assertEquals("tok", withExt.getEventToken());
        assertEquals("Login", withExt.getCallbackParameters().get("event"));
        assertTrue(Adjust.getTrackedEvents().get(1).getCallbackParameters().isEmpty());
    }
}
