/*
 * Prepares the SDK once per process, in onCreate, before any activity starts. It sets up global
 * helpers and logging with a debug flag read from a properties file, and calls
 * EnGMData.cleanSDKData. It then loads the SDK and platform configs into static fields, starts
 * Adjust and LitePal, and requests the Google advertising ID. Both advertising IDs are cached
 * through EnGMData and fetched only when the cache is empty; the fetches finish after onCreate
 * returns.
 */
package com.en.gm;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAdidReadListener;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.config.EnGMPlatformConfig;
import com.en.gm.sdk.config.EnGMSDKConfig;
import com.en.gm.x.utils.ResUtils;
import com.en.gm.x.utils.SDCardUtils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.litepal.LitePal;

public class EnGMApplication extends Application {
    private static final boolean DEBUG_SWITCH = true;

    /**
     * Assigned in onCreate; getPlatformConfig and getSdkConfig return null until then.
     */
    private static EnGMPlatformConfig platformConfig;
    private static EnGMSDKConfig sdkConfig;

    /**
     * Asks Adjust only when the cached ID is empty; the listener stores a non-empty result later,
     * not before this method returns.
     */
    private void getAdjustAdvertisingID() {
        String adid = EnGMData.getAdjustAdid();
        if (TextUtils.isEmpty(adid)) {
            Adjust.getAdid(new OnAdidReadListener() {
                @Override
                public void onAdidRead(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        System.out.println("---------------------------adjust_aid:" + s);
                        EnGMData.setAdjustAdid(s);
                    }

                }
            });

        }
        // Logs the cached value read above, which is empty on a run where no ID has been stored
        // yet.
        System.out.println("---------------------------adjust_aid:" + adid);
    }

    /**
     * 获取谷歌广告标识的ID
     */
    private void getGoogleAdvertisingID(final Context context, final int mHandlerWhat) {
        final String aid = EnGMData.getGoogleAdid();
        if (TextUtils.isEmpty(aid)) {
            // The blocking lookup runs in doInBackground, off the main thread; onPostExecute then
            // runs on the main thread and caches a non-empty ID.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    AdvertisingIdClient.Info adInfo = null;
                    String returnAID = null;
                    // If any of the three lookup errors occurs, adInfo stays null; the
                    // NullPointerException from getId below is caught, so the task yields null and
                    // nothing is cached.
                    try {
                        adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        returnAID = adInfo.getId();
                        System.out.println("---------------------------aid:" + returnAID);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    return returnAID;
                }

                @Override
                protected void onPostExecute(String aid) {
                    if (!TextUtils.isEmpty(aid)) {
                        EnGMData.setGoogleAdid(aid);
                    }
                }
            }.execute();

        }
        System.out.println("---------------------------aid:" + aid);
    }

    public static EnGMPlatformConfig getPlatformConfig() {
        return platformConfig;
    }

    public static EnGMSDKConfig getSdkConfig() {
        return sdkConfig;
    }

    /**
     * Builds a production-environment config with verbose logging, starts the SDK, then requests
     * the Adjust ID and registers AdjustLifecycleCallbacks on the application.
     */
    private void initAdjust(Application application) {
        String appToken = "YOUR_ADJUST_APP_TOKEN";
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application, appToken, environment);

        config.setLogLevel(LogLevel.VERBOSE);
        Adjust.initSdk(config);
        getAdjustAdvertisingID();

        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // getDebugConfig reads the ini file on every call, so it is read twice in onCreate.
        EnGMGlobal.globalReady(this, getDebugConfig());



        EnGMData.setLogSwitch(getDebugConfig());
        EnGMData.cleanSDKData();
        sdkConfig = EnGMSDKConfig.init(this);
        ResUtils.getInstance().init(this);
        platformConfig = EnGMPlatformConfig.init(this);

        initAdjust(this);
        LitePal.initialize(this);


        // The try covers only starting the task; errors inside doInBackground are handled there.
        try {
            getGoogleAdvertisingID(this, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when Sample_Debug.ini holds debugSwitch=1. A missing SD path, file or key, or a
     * read error, gives false. For example, debugSwitch=true also gives false, because only the
     * exact string "1" counts.
     */
    public static boolean getDebugConfig() {
        String value = "0";
        String path = null;
        getDebugConfig(value);

        if (!TextUtils.isEmpty(SDCardUtils.getSDCardPath())) {
            // The file name is appended to the SD card path directly, with no separator added
            // here.
            path = SDCardUtils.getSDCardPath() + "Sample_Debug.ini";
            try {
                File file = new File(path);
                if (file.exists()) {
                    //文件存在，找到该文件。
                    FileInputStream fsp = new FileInputStream(file);
                    //创建一个Properties对象
                    Properties prop = new Properties();
                    //将指定的Properties文件的内容加载到Properties对象中
                    prop.load(fsp);
                    fsp.close();
                    //通过Properties的getProperty方法，通过键取值
                    value = prop.getProperty("debugSwitch");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return "1".equals(value);
    }

    public static boolean getDebugConfig(String value) {
        return "1".equals(value);
    }
}
