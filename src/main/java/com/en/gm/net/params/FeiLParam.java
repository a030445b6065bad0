/*
 * Builds query strings and full URLs for the SDK's web pages. buildH5Params and buildUrlParams
 * turn a map into key=value pairs joined by &, and the other methods fill such maps with SDK,
 * device, role, user or payment values. buildUrlWithRoleInfo encrypts its parameters into one
 * maiteng value, while the buildCommonWebUrl overloads send them in plain form.
 */
package com.en.gm.net.params;

import android.net.Uri;
import android.text.TextUtils;

import com.en.gm.md5.TJEncrypt;
import com.en.gm.param.EnGMPayBean;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.sdk.user.User;
import com.en.gm.x.common.util.MD5;
import com.en.gm.x.utils.AppUtils;
import com.en.gm.x.utils.base.Dev;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FeiLParam {

    public static String buildCommonWebUrl(String webUrl, EnGMPayBean enGMPayBean, User user) {
        // Payment overload without login: the user argument is passed on, but it is read only when
        // isLogin is true.
        return buildCommonWebUrl(webUrl, enGMPayBean, user, false);
    }

    public static String buildH5Params(HashMap<String, String> paramMap) {
        String result = "";
        if (paramMap != null) {
            StringBuilder h5Params = new StringBuilder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                // Only values are encoded with Uri.encode; keys go in as they are, and HashMap
                // gives no fixed order of pairs.
                h5Params.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
            String param = h5Params.toString();
            // Drops the trailing &, so {"a":"x y"} gives "a=x%20y&" and then "a=x%20y"; an empty
            // map gives "", so index is -1 and nothing is cut.
            int index = param.lastIndexOf("&");
            if (index >= 0) {
                param = param.substring(0, index);
            }
            result = param;
        }
        return result;
    }

    public static String buildUrlParams(String url, HashMap<String, String> paramMap) {
        String param = "";
        // 构造url参数拼接
        if (paramMap != null) {
            StringBuilder h5Params = new StringBuilder();
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                h5Params.append(entry.getKey() + "=" + Uri.encode(entry.getValue()) + "&");
            }
            param = h5Params.toString();
            int index = param.lastIndexOf("&");
            if (index >= 0) {
                param = param.substring(0, index);
            }
        }
        String fullUrl = "";
        // A ? is added only when there are parameters, so a null or empty map returns the url
        // unchanged; a query already in url is not merged with the new one.
        if (!TextUtils.isEmpty(param))
            fullUrl = url + "?" + param;
        else
            fullUrl = url;
        return fullUrl;
    }

    public static String buildUrlWithRoleInfo(String webUrl, boolean isLogin) {
        HashMap<String, String> params = new HashMap<>();
        HashMap<String, String> xParams = new HashMap<>();
        params.put("pid", EnGMData.getSdkPID());
        params.put("gid", EnGMData.getSdkGID());
        params.put("refer", EnGMData.getSDKRefer());
        params.put("sdkver", EnGMData.getSdkVer());
        params.put("version", AppUtils.getAppVersionName(EnGMCore.getMainAct().getPackageName()));
        params.put("duid", EnGMData.getDuid());
        params.put("mac", Dev.getMacAddress(EnGMCore.getMainAct()));
        params.put("imei", Dev.getPhoneIMEI(EnGMCore.getMainAct()));
        params.put("drname", EnGMData.getGameRoleName());
        params.put("drlevel", EnGMData.getGameRoleLevel());
        params.put("dsname", EnGMData.getGameServerName());
        params.put("drid", EnGMData.getGameRoleId());
        params.put("dsid", EnGMData.getGameServerId());

        // With isLogin, the SDK user is read without a null check, so a user must be logged in.
        if (isLogin) {
            User user = EnGMData.getSdkUser();
            params.put("uname", user.getUserName());
            params.put("uid", user.getUserId());
            params.put("token", user.getToken());
        }
        URL url = null;
        try {
            url = new URL(webUrl);
            xParams.put("source", "1");
            // The plain query string is encrypted with the page URL's host as key and the SDK IV,
            // so only source and maiteng appear in the URL.
            xParams.put("maiteng", TJEncrypt.encryptDInfo(url.getHost(), EnGMData.getSdkIv(), buildH5Params(params)));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return buildUrlParams(webUrl, xParams);
    }


    /**
     * Sends identity fields in plain form, with no role data or encryption; with isLogin it also
     * adds uname, uid and token.
     */
    public static String buildCommonWebUrl(String webUrl, boolean isLogin) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", EnGMData.getSdkPID());
        params.put("gid", EnGMData.getSdkGID());
        params.put("refer", EnGMData.getSDKRefer());
        params.put("sdkver", EnGMData.getSdkVer());
        params.put("version", AppUtils.getAppVersionName(EnGMCore.getMainAct().getPackageName()));
        params.put("duid", EnGMData.getDuid());
        params.put("mac", Dev.getMacAddress(EnGMCore.getMainAct()));
        params.put("imei", Dev.getPhoneIMEI(EnGMCore.getMainAct()));
        if (isLogin) {
            User user = EnGMData.getSdkUser();
            params.put("uname", user.getUserName());
            params.put("uid", user.getUserId());
            params.put("token", user.getToken());
        }
        return buildUrlParams(webUrl, params);
    }

    public static String buildCommonWebUrl(String webUrl) {
        return buildCommonWebUrl(webUrl, false);
    }

    public static String buildCommonWebUrl(String webUrl, EnGMPayBean enGMPayBean, User user, boolean isLogin) {
        // This time is in milliseconds, unlike the seconds used in CommonParam, and the same value
        // feeds both time and sign.
        long time = System.currentTimeMillis();
        HashMap<String, String> params = new HashMap<>();
        params.put("pid", EnGMData.getSdkPID());
        params.put("gid", EnGMData.getSdkGID());
        params.put("refer", EnGMData.getSDKRefer());
        params.put("duid", EnGMData.getDuid());
        params.put("version", AppUtils.getAppVersionName(EnGMCore.getMainAct().getPackageName()));
        params.put("sdkver", EnGMData.getSdkVer());
        params.put("time", String.valueOf(time));
        // sign is the lowercase MD5 of pid, gid, time, duid and goods id joined with no separator;
        // for example, pid "1", gid "2", time 30, duid "d" and goods "g" hash "1230dg".
        params.put("sign", MD5.md5((EnGMData.getSdkPID() + EnGMData.getSdkGID() + time +
                EnGMData.getDuid() + enGMPayBean.getPayGoodsId())).toLowerCase());
        params.put("doid", enGMPayBean.getPayOrderId());
        params.put("dpt", enGMPayBean.getPayOrderName());
        params.put("dsid", enGMPayBean.getPayServerId());
        params.put("dsname", enGMPayBean.getPayServerName());
        params.put("dext", enGMPayBean.getPayExt());
        params.put("drid", enGMPayBean.getPayRoleId());
        params.put("drname", enGMPayBean.getPayRoleName());
        params.put("drlevel", String.valueOf(enGMPayBean.getPayRoleLevel()));
        params.put("dmoney", String.valueOf(enGMPayBean.getPayMoney()));
        params.put("moid", enGMPayBean.getPayMoid());
        params.put("os", "1");
        params.put("mac", Dev.getMacAddress(EnGMCore.getMainAct()));
        params.put("imei", Dev.getPhoneIMEI(EnGMCore.getMainAct()));
        // user is read here only when isLogin is true, so a null user is fine when isLogin is
        // false.
        if (isLogin) {
            params.put("uid", user.getUserId());
            params.put("uname", user.getUserName());
            params.put("token", user.getToken());
        }
        return buildUrlParams(webUrl, params);
    }
}
