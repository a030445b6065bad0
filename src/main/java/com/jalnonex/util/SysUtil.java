/*
 * Static helpers for device and app facts, screen brightness, small text files at the writable
 * storage root, device identifiers, hidden system properties, manifest meta-data, opening a
 * support link and counting launches. getGUID ties several of them together. It checks
 * SharedPreferences, then a file read by getStringFromFile, then UniqueID, writing a new mark to
 * the file and caching the result in preferences. The brightness and support-link helpers switch
 * to the main thread through TaskUtil, and the support helper reports its outcome to Manager.
 * Launch counts live in their own preferences file, separate from the GUID.
 */
package com.jalnonex.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.jalnonex.proxy.Manager;
import com.jalnonex.proxy.UniqueID;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.UUID;

public class SysUtil {
    private static String Tag = "SysUtil";
    /**
     * 获取系统语言设置
     */
    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }
    /**
     * 获取系统可用语言列表
     */
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }
    /**
     * 获取系统版本
     */
    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }
    /**
     * 获取手机型号
     */
    public static String getSystemModel() {
        return android.os.Build.MODEL;
    }
    /**
     * 获取手机厂商
     */
    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }
    /**
     * 获取当前所在时区
     */
    public static String getCurrentTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Short standard-time name of the default zone; daylight saving is ignored because the
        // first argument is false.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    /*
     获取当前的版本号
     传进来的的参数是当前的Activity就可以的
     */
    public static String getVersionCode(Context context){
        //包管理器
        PackageManager pm=context.getPackageManager();
        // 得到包的具体信息
        PackageInfo packageInfo;
        // Stays empty if the package lookup fails; otherwise it is the integer code as text, so 42
        // becomes "42".
        String versionCode = "";
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            //返回版本号
            versionCode =""+packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    public static String getVersionName(Context context){
        //包管理器
        PackageManager pm=context.getPackageManager();
        // 得到包的具体信息
        PackageInfo packageInfo;
        // Stays empty when the package lookup fails.
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            //返回版本名
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    // 获取唯一的识别码
    public static String generateGUID(){
        // A new random UUID on every call, so the value differs between calls.
        return UUID.randomUUID().toString();
    }

    /**
     * 获取唯一的标识
     */
    public static String getUniquePsuedoId(){
        // Each Build field adds the last decimal digit of its length, so 13 digits follow the
        // prefix; a BOARD of length 12 adds 2. Devices whose fields have equal lengths give the
        // same string.
        String devIdShort = "18" +
                (Build.BOARD.length() % 10)
                + (Build.BRAND.length() % 10) +
                (Build.CPU_ABI.length() % 10) +
                (Build.DEVICE.length() % 10) +
                (Build.DISPLAY.length() % 10) +
                (Build.HOST.length() % 10) +
                (Build.ID.length() % 10) +
                (Build.MANUFACTURER.length() % 10) +
                (Build.MODEL.length() % 10) +
                (Build.PRODUCT.length() % 10) +
                (Build.TAGS.length() % 10) +
                (Build.TYPE.length() % 10) +
                (Build.USER.length() % 10); //13 digits

        String serial = "";

        try{
            // SERIAL is read by reflection. The int hash codes of the digit string and the serial
            // are widened to long to form the two UUID halves, so a negative hash fills the upper
            // 32 bits of its half with ones.
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(devIdShort.hashCode(), serial.hashCode()).toString();

        }catch (Exception exception){
            exception.printStackTrace();
            // Any failure reading SERIAL, including a null field value, uses a fixed low half, so
            // the result then depends only on the digit string.
            return new UUID(devIdShort.hashCode(), -867772499).toString();
        }
    }

    //获取当前屏幕亮度
    public static int getBrightness(Context context) {
        // Returns 0 when the system setting is absent.
        int defVal = 0;
        try {
            defVal = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return defVal;
    }

    /**
     * @param brightness 屏幕亮度
     * @des 屏幕亮度0最暗 <br>
     * 设置色值为-1时，屏幕会变成屏幕的默认亮度
     */
    public static void setBrightness(final Context context, final int brightness) {
        // Window attributes are changed on the main thread. The context must be an Activity, or
        // the cast throws inside the posted task.
        TaskUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Window window = ((Activity) context).getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                if (brightness == -1) {
                    layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                } else {
                    // Zero and negative values are raised to 1, so the window is never set fully
                    // dark. The level is divided by 255, so 128 gives about 0.502.
                    int level = brightness <= 0 ? 1 : brightness;
                    layoutParams.screenBrightness = level / 255.0F;
                }
                window.setAttributes(layoutParams);
            }
        });
    }

    /** 获取当前语言 */
    public static String getLanguage(Context context)
    {
        // Locale string of the resources configuration, such as en_US; it can differ from the
        // default-locale language returned by getSystemLanguage.
        return context.getResources().getConfiguration().locale.toString();
    }

    /**
     * 动态获取内存卡路径.
     * @return 手机不插SD卡时的内存路径,手机插入SD卡的路径
     */
    public static String getWriteableRootDir(Context context)
    {
        String path = null;
        // Uses the external storage root when it is mounted, otherwise the app's private files
        // directory, so the same keyword can map to different files as the storage state changes.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) //判断sd卡是否存在
        {
            path = Environment.getExternalStorageDirectory().getAbsolutePath(); //获取根目录
        }else
        {
            path = context.getFilesDir().getAbsolutePath();
        }
        return path;
    }


    /**
     * 读取文件缓存
     */
    public static String getStringFromFile(Context context,String keyword) {
        // Without read permission this returns empty without touching the file, the same result as
        // a missing file.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            return "";
        }
        String filePath = getWriteableRootDir(context)+ File.separator+keyword;
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        String line;
        // Lines are joined without separators, so a file holding a, a newline, then b reads back
        // as ab.
        StringBuilder result = new StringBuilder();

        try {
            line = reader.readLine();
            while (line != null) {
                result.append(line);
                line = reader.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }

    /**
     * 写入String到文件缓存
     */
    public static void writeStringToFile(Context context,String data,String keyword) {


        // Without write permission nothing is written, and the caller is not told.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            return;
        }
        String rootPath = getWriteableRootDir(context);
        OutputStream outputStream = null;
        try {
            // 先判断文件是否存在，不存在则创建
            File file = new File(rootPath + File.separator + keyword);
            // An existing file is overwritten, not appended to; data is encoded with the platform
            // default charset.
            if (file.exists() || file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                outputStream.write(data.getBytes());
                outputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String getGUID(Context context){

        // Lookup order is preferences, then the ayjs file, then a fresh UniqueID mark. Whatever is
        // found is cached in preferences, so later calls return without file access.
        SharedPreferences sp = context.getSharedPreferences("AYJS_MANAGER", Context.MODE_PRIVATE);

        String result = sp.getString("GUID","");

        if(TextUtils.isEmpty(result)){

            result = getStringFromFile(context,"ayjs");

            // Only when the file gives nothing is a new mark made; this needs the context to be an
            // Activity for the cast. The mark is written to the file so that a run with cleared
            // preferences can read it back.
            if(result.equals("")){
                result = UniqueID.getDeviceMark((Activity) context);
                writeStringToFile(context,result,"ayjs");
            }

            sp.edit().putString("GUID",result).apply();
        }

        return result;
    }

    public static String getProperty(String property) {
        String returnString = "";
        try {
            // SystemProperties is not public API, so get(String) is looked up and invoked by
            // reflection; any reflection failure is logged and leaves the empty default.
            Method method = Class.forName("android.os.SystemProperties").getMethod("get", new Class[]{ String.class });
            returnString = (String) method.invoke(null, new Object[]{ property });
        } catch (ClassNotFoundException exception) {
            Log.e("error", "get error() ", exception);
        } catch (NoSuchMethodException exception) {
            Log.e("error", "get error() ", exception);
        } catch (IllegalAccessException exception) {
            Log.e("error", "get error() ", exception);
        } catch (IllegalArgumentException exception) {
            Log.e("error", "get error() ", exception);
        } catch (InvocationTargetException exception) {
            Log.e("error", "get error() ", exception);
        }

        return returnString;
    }


    /**
     * 获取 AndroidManifest.xml 指定的 meta-data
     */
    public static String getMetaStringData(Context context, String meta_tag) {

        try {


            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            //bundle就是meta-data ，如果没有meta-data可以添加，在application内添加meta-data
            if (null != appInfo) {
                Bundle bundle = appInfo.metaData;
                if (null != bundle) {
                    // Non-string values such as integers or booleans are returned through
                    // String.valueOf, so 123 becomes "123".
                    Object object = bundle.get(meta_tag);
                    if (object != null) {
                        return object instanceof String ? (String) object : String.valueOf(object);
                    }
                }
            }

        } catch (NullPointerException e) {
            Log.e("crsh:", "报空指针异常");
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached when the tag or the meta-data bundle is missing or the lookup throws; callers
        // get an empty string, never null.
        Log.w(Tag, String.format("don't include %s item in meta config", meta_tag));
        return "";
    }

    public static boolean isApkInDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // True when the installed app is flagged debuggable; any exception while reading the
            // flags gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static void ConnectQQSupport(final Activity activity , final String key){
        QQSuportData data;
        try {
            // key may be JSON with key, uri and stay. If parsing throws or gives nothing (an empty
            // string), the whole string becomes the key, with uri null and stay false.
            data=Objects.requireNonNull(new Gson().fromJson(key,QQSuportData.class));
        }catch (Exception e){
            data=new QQSuportData();
            data.key=key;
        }

        ConnectQQSupport(activity,data.key,data.uri,data.stay);
    }

    public static void ConnectQQSupport(final Activity activity , final String key,String mUri,final boolean stay){

        // Runs on the main thread. An empty uri falls back to a built-in prefix, and the key is
        // appended to the uri without encoding.
        TaskUtil.runOnMainThread(() -> {

            String uri=mUri;

            if(TextUtils.isEmpty(uri)){
                uri = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D";
            }

            Intent intent = new Intent();
            intent.setData(Uri.parse(uri + key));
            try {
                // With stay false the target opens in a new task; with stay true it opens in the
                // caller's task.
                if (!stay) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                activity.startActivity(intent);
            } catch (Exception e) {
                // A launch failure, such as no app handling the URI, is reported to Manager as
                // false with the exception message; success is reported as true with an empty
                // message.
                Log.w("SysUtil", "ConnectQQSupport " + e.getMessage());

                Manager.onConnectQQSupport(false,e.getMessage());
                return;
            }
            Manager.onConnectQQSupport(true,"");
        });
    }

    //获取启动次数信息
    public static int getBootTimes(Context context) {
        // Reads the launch count kept by markBootTimes; it is 0 before the first mark.
        SharedPreferences sp = context.getSharedPreferences("AYJS_OP_DATAS", Context.MODE_PRIVATE);

        return sp.getInt("BOOT_TIMES", 0);
    }

    public static void markBootTimes(Context context) {
        SharedPreferences sp = context.getSharedPreferences("AYJS_OP_DATAS", Context.MODE_PRIVATE);
        // Reads, adds one and applies, so three marks give 3. apply saves to disk in the
        // background, but getBootTimes sees the new value at once.
        int times = sp.getInt("BOOT_TIMES", 0);
        sp.edit().putInt("BOOT_TIMES", times + 1).apply();
    }


    /**
     * QQ客服数据
     * */
    public static class QQSuportData{
        /**
         * Gson fills these fields by name. A missing stay stays false and a missing uri stays
         * null, which selects the default prefix.
         */
        public String key;
        public String uri;
        public boolean stay;
    }

}
