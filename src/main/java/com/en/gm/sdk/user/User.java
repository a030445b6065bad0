/*
 * Holds one account's identity and converts it between JSON shapes: server replies, a local
 * storage form, a login form and a form handed onward. It also keeps the visitor record, cached in
 * EnGMData and written encrypted to a per-manufacturer file. That file lives in a hidden folder on
 * external storage or in the app's files folder. Static parsers build instances through the
 * private constructor and return null on empty or malformed input. The to... methods leave out
 * fields that are empty or still at their defaults.
 */
package com.en.gm.sdk.user;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.en.gm.md5.TJEncrypt;
import com.en.gm.sdk.EnGMCore;
import com.en.gm.sdk.EnGMData;
import com.en.gm.x.utils.DeviceUtils;
import com.en.gm.x.utils.FileUtils;
import com.en.gm.x.utils.SDCardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private String token            =       null;      //检测授权结果(返回数据)
    private String userId           =       null;  //  服务器返回的userId
    private String userName         =       null;  //  本地数据userName
    private String userPassword     =       null;  //  本地服务器返回的密码
    private String bindId           =       null;         //  服务器提供的bindId(可为空)
    /**
     * "0" means unbound; the serializers treat it as unset.
     */
    private String bindType         =       "0";      //    1 google 2 fb 3 twitter（返回数据）
    /**
     * "99" is the default; toUserString and toVisitorString omit it.
     */
    private String userType         =       "99";     //  用户类型(返回数据，本地无)

    /**
     * The same key encrypts in setLocalData and decrypts in getLocalData, so the two must stay in
     * step.
     */
    private static final String ENCODE_KEY = "YOUR_ENCODE_KEY";

    /**
     * Public and not final, so other code can reassign it; it must hold the same value when the
     * visitor file is written and read, or the file is not found.
     */
    public static String FILE_DIR = ".US_cw";
    private static final String VISITOR_FILE_NAME = "_Guesst";

    private User() {
    }

    /**
     * The result prefixes the visitor file name: a manufacturer string M gives "M_Guesst", and an
     * empty one gives "Device_Guesst".
     */
    private static String getDeviceFileName() {
        String deviceName = DeviceUtils.getManufacturer();
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        }

        return "Device";
    }

    private static File getFile(String pFileName) {

        // With an empty name or no SD card, the file goes in the app's files folder once
        // createOrExistsFile succeeds on that folder's path; otherwise the SD path plus FILE_DIR
        // is used.
        if (TextUtils.isEmpty(pFileName)||!SDCardUtils.isSDCardEnable()){
            //sdCard不存在

            if (FileUtils.createOrExistsFile(EnGMCore.getMainAct().getFilesDir().getPath())) {
                return new File(EnGMCore.getMainAct().getFilesDir().getPath() + File.separator + pFileName);
            }
        }else{
            try {
                String fileDirStr = SDCardUtils.getSDCardPath() + File.separator + FILE_DIR + File.separator + pFileName;
                if (FileUtils.createOrExistsFile(fileDirStr)) {
                    return new File(fileDirStr);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        // Null when creation fails or throws, so callers must allow for it.
        return null;
    }

    private static void setLocalData(String pFileName, String pData) {
        try {
            // External storage counts as usable when mounted or built in; getFile may still choose
            // the internal folder if the SD card is reported disabled.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                    || !Environment.isExternalStorageRemovable()) {
                try {
                    File file = getFile(pFileName);
                    // false replaces the file rather than appending, so each store keeps only the
                    // latest value; a null File from getFile throws here and is caught below.
                    FileWriter fw = new FileWriter(file.getAbsolutePath(), false);
                    fw.write(TJEncrypt.encryptInfo(ENCODE_KEY, pData));
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                //外部存储不可用，存储到内部目录
                try {
                    String filePath = EnGMCore.getMainAct().getFilesDir().getPath() + File.separator + pFileName;
                    Log.e("TAG", "setLocalData: 外部存储不可用->" + filePath);
                    FileWriter fw = new FileWriter(filePath, false);
                    fw.write(TJEncrypt.encryptInfo(ENCODE_KEY, pData));
                    fw.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 存储数据
     */
    public static void storeVisitor(String visitor) {
        // The cache is updated first, so getVisitor returns the new value even if the file write
        // fails.
        EnGMData.setVisitor(visitor);
        setLocalData(getDeviceFileName() + VISITOR_FILE_NAME, visitor);
    }

    private static String getLocalData(String pFileName) {
        String data = null;
        try {
            // getFile gives the internal files folder when external storage is not mounted, where
            // setLocalData writes then.
            File accountFile = getFile(pFileName);
            if (accountFile != null) {

                data = "";
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(accountFile));
                    String line = null;
                    // Lines are joined with no separator, so any line breaks in the stored text
                    // are dropped before decryption.
                    while ((line = reader.readLine()) != null) {
                        data += line;
                    }
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // An empty file, or one whose read failed, yields null rather than decrypting an
                // empty string.
                if (data.equals("")) {
                    return null;
                }
                data = TJEncrypt.decryptInfo(ENCODE_KEY, data);
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public static String getVisitor() {
        // Prefers the EnGMData cache, then the file, and returns "" rather than null when neither
        // has a value.
        String visitor = EnGMData.getVisitor();
        if (!TextUtils.isEmpty(visitor)) {
            return visitor;
        } else {
            // A value read from the file is not put back into EnGMData, so every call with an
            // empty cache reads the file again.
            visitor = getLocalData(getDeviceFileName() + VISITOR_FILE_NAME);
            if (!TextUtils.isEmpty(visitor)) {
                return visitor;
            }
        }

        return "";
    }


    public static JSONObject userToJsonObject(User user) {
        // All three of id, name and password must be non-empty; the keys written are the ones
        // jsonToUser reads.
        if (user == null || TextUtils.isEmpty(user.getUserId()) || TextUtils.isEmpty(user.getUserName())
                || TextUtils.isEmpty(user.getUserPassword()))
        {
            return null;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userName", user.getUserName());
            jsonObject.put("userId", user.getUserId());
            jsonObject.put("userPwd", user.getUserPassword());
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * jsonString to {@see User}
     *
     * @param info json格式字符串
     */
    public static User jsonToUser(String info) {
        // A missing key makes getString throw, which is caught; a user is returned only when all
        // three values are non-empty, and its bind fields stay at their defaults.
        if (TextUtils.isEmpty(info)) {
            return null;
        }
        try {

            JSONObject json = new JSONObject(info);
            User loginInfo = new User();

            loginInfo.userName = json.getString("userName");
            loginInfo.userId = json.getString("userId");
            loginInfo.userPassword = json.getString("userPwd");

            if (!TextUtils.isEmpty(loginInfo.getUserId()) && !TextUtils.isEmpty(loginInfo.getUserPassword())
                    && !TextUtils.isEmpty(loginInfo.getUserName())) {
                return loginInfo;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String toUserString() {
        try {
            // This is the local storage form read back by parseLocalUser; userType is not read
            // back, so it returns to "99" after a round trip.
            JSONObject object = new JSONObject();
            // put leaves out a null userId or userName, and parseLocalUser would then fail on that
            // key and return null.
            object.put("userId", userId);
            object.put("userName", userName);
            if(!TextUtils.isEmpty(userPassword)){
                object.put("userPassword", userPassword);
            }
            if (!TextUtils.isEmpty(bindId)) {
                object.put("bindId", bindId);
            }

            // Example: bindType "2" with userType "99" adds only bindType.
            if (!TextUtils.isEmpty(bindType) && !bindType.equals("0")) {
                object.put("bindType", bindType);
            }

            if (!TextUtils.isEmpty(userType) && !userType.equals("99")) {
                object.put("userType", userType);
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public static User parseLocalUser(String pLocalUserString) {
        // userId and userName are required; the optional fields keep their defaults when absent or
        // empty, and token stays null.
        if (TextUtils.isEmpty(pLocalUserString)) {
            return null;
        } else {
            try {
                User tUser = new User();

                JSONObject tObject = new JSONObject(pLocalUserString);
                tUser.userId = tObject.getString("userId");
                tUser.userName = tObject.getString("userName");

                if (tObject.has("userPassword") && !TextUtils.isEmpty(tObject.getString("userPassword"))) {
                    tUser.userPassword = tObject.getString("userPassword");
                }

                if (tObject.has("bindId") && !TextUtils.isEmpty(tObject.getString("bindId"))) {
                    tUser.bindId = tObject.getString("bindId");
                }

                if (tObject.has("bindType") && !TextUtils.isEmpty(tObject.getString("bindType"))) {
                    tUser.bindType = tObject.getString("bindType");
                }

                return tUser;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

    }

    public static User parseServerUser(String pServerUserString) {
        // Requires the server keys token, uid and uname; otherwise the caught exception gives
        // null.
        if (TextUtils.isEmpty(pServerUserString)) {
            return null;
        } else {
            try {
                User tUser = new User();

                JSONObject tObject = new JSONObject(pServerUserString);
                tUser.token = tObject.getString("token");
                tUser.userId = tObject.getString("uid");
                tUser.userName = tObject.getString("uname");

                if(tObject.has("upwd")  && !TextUtils.isEmpty(tObject.getString("upwd"))){
                    tUser.userPassword = tObject.getString("upwd");
                }
                //bid 绑定id , btype绑定类型
                if(tObject.has("bid")  && !TextUtils.isEmpty(tObject.getString("bid"))){
                    tUser.bindId = tObject.getString("bid");
                }
                // Empty optional values are skipped, so
                // {"token":"t","uid":"7","uname":"n","btype":""} leaves bindType at "0".
                if(tObject.has("btype")  && !TextUtils.isEmpty(tObject.getString("btype"))){
                    tUser.bindType = tObject.getString("btype");
                }
                if(tObject.has("utype")  && !TextUtils.isEmpty(tObject.getString("utype"))){
                    tUser.userType = tObject.getString("utype");
                }

                return tUser;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }

    }


    /**
     * bindId and bindType are always present, with "" for unset values or bindType "0", so readers
     * can count on both keys; a null token, userId or userName is left out by put.
     */
    public String toOpenString() {
        try {
            JSONObject object = new JSONObject();
            object.put("token", token);
            object.put("userId", userId);
            object.put("userName", userName);

            if (!TextUtils.isEmpty(bindId)) {
                object.put("bindId", bindId);
            }else{
                object.put("bindId", "");
            }

            if (!TextUtils.isEmpty(bindType) && !bindType.equals("0")) {
                object.put("bindType", bindType);
            }else{
                object.put("bindType", "");
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }


    public String getBindId() {
        return bindId;
    }

    public String getBindType() {
        return bindType;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public String getUserType() {
        return userType;
    }

    public void setBindId(String bindId) {
        this.bindId = bindId;
    }

    public void setBindType(String bindType) {
        this.bindType = bindType;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Builds the same JSON as toUserString, with the same defaults omitted.
     */
    public String toVisitorString() {
        try {
            JSONObject object = new JSONObject();
            object.put("userId", userId);
            object.put("userName", userName);
            if(!TextUtils.isEmpty(userPassword)){
                object.put("userPassword", userPassword);
            }
            if (!TextUtils.isEmpty(bindId)) {
                object.put("bindId", bindId);
            }

            if (!TextUtils.isEmpty(bindType) && !bindType.equals("0")) {
                object.put("bindType", bindType);
            }

            if (!TextUtils.isEmpty(userType) && !userType.equals("99")) {
                object.put("userType", userType);
            }

            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
