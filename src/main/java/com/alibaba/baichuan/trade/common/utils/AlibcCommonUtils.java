/*
 * Static helpers for an Android SDK: checking whether a package is installed or in the foreground,
 * reading debug and version info, Java-serializing objects to private or cache files, building an
 * MD5 signature over JSON content, hex MD5 and Base64 encoding, and comparing dotted version
 * strings. The foreground check picks among usage stats, running processes, a reflective call and
 * running tasks depending on API level and permission, and uses RecentUseComparator and
 * hasUsageAccessPermission on its first path. saveSDKInfo and getSDKInfo share one cache path
 * built the same way. getMD5Sign relies on appendSignParts and md5Digest. Most failures are logged
 * through AlibcLogger and turned into false, empty or null results instead of being thrown.
 */
package com.alibaba.baichuan.trade.common.utils;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlibcCommonUtils {
    private static final String TAG = AlibcCommonUtils.class.getSimpleName();
    /**
     * 是否打开分析工具给SDK带入的参数
     */
    private static boolean               openAnalysisTool = false;
    /**
     * 记录SDK相关信息
     */
    public static  Set<String>           SDK_INIT_INFO    = new HashSet();

    /**
     * 判断app是否安装
     *
     * @param packgePackageName app的包名
     * @return true：安装；false：未安装
     */
    public static boolean isAppInstalled(Context context, String packgePackageName) {
        // A null context or empty package name is answered with false before any PackageManager
        // lookup.
        if (context == null || TextUtils.isEmpty(packgePackageName)) {
            return false;
        }

        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                // getPackageInfo throws NameNotFoundException for a package that is not installed,
                // which lands in the catch below and falls through to false.
                PackageInfo info = pm.getPackageInfo(packgePackageName, 0);
                if (info != null) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AlibcLogger.e(TAG, "package not found: " + e.getMessage());
        }

        return false;
    }

    /**
     * Returns true only when packageName is judged to be in the foreground; any path that cannot
     * decide ends in false.
     */
    public static boolean isForeGround(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Strictly greater than LOLLIPOP, so API 21 itself takes the running-tasks path in the
        // else branch below.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (hasUsageAccessPermission(context)) {
                UsageStatsManager usm = (UsageStatsManager) context.getApplicationContext().getSystemService("usagestats");
                long now = System.currentTimeMillis();
                // Only stats from the last 10 seconds (now - 10000 ms to now) are considered, so
                // an app not used in that window is not found on this path.
                List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_BEST, now - 10*1000, now);
                if (stats != null && stats.size() != 0) {
                    // 按照最近被使用时间进行排序.
                    Collections.sort(stats, new RecentUseComparator());
                    if (packageName.equals(stats.get(0).getPackageName())) {
                        return true;
                    }
                }
                // With usage access granted, this path decides alone: an empty result or a
                // different top package gives false without trying the other checks.
                return false;
            } else {
                // Without usage access, a foreground process whose name equals packageName is
                // tried first.
                if (getRunningAppProcesses(context, packageName)) {
                    return true;
                }

                try {
                    // The helper is looked up by name at runtime so it can be absent; a missing
                    // class, missing method or failing call is caught below and the method ends
                    // with false.
                    Class clazz = Class.forName("com.randy.alibcextend.utils.ProcessManager");
                    Method method = clazz.getMethod("getLinuxCoreInfo", Context.class, String.class);
                    // The method is static, hence the null receiver; a null Boolean result would
                    // throw on unboxing and also be caught.
                    Boolean result = (Boolean) method.invoke(null, context, packageName);
                    return result;

                } catch (Exception e) {
                    AlibcLogger.e(TAG, "");
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the single top task is requested; the check is a substring match, so a top
            // activity whose package name contains packageName also counts.
            List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
            for (ActivityManager.RunningTaskInfo info : taskInfo) {
                if (info.topActivity.getPackageName().contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Despite the name, answers a yes/no question: is there a process with importance FOREGROUND
     * whose process name equals packageName exactly. The context must be non-null.
     */
    public static boolean getRunningAppProcesses(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        // Get running processes
        List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as no match.
        if (run == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : run) {
            if (runningAppProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && runningAppProcessInfo.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sorts UsageStats newest first: a larger getLastTimeUsed gives -1, equal gives 0. For times
     * 500 and 300, compare returns -1, so the 500 entry comes first.
     */
    static class RecentUseComparator implements Comparator< UsageStats > {

        @Override
        public int compare(UsageStats lhs, UsageStats rhs) {
            return (lhs.getLastTimeUsed() > rhs.getLastTimeUsed()) ? -1 : (lhs.getLastTimeUsed() == rhs.getLastTimeUsed
                    ()) ? 0 : 1;
        }
    }

    /**
     * Checks the app-op mode for this app's own uid and package; only MODE_ALLOWED counts, so
     * default, ignored or errored modes all give false.
     */
    public static boolean hasUsageAccessPermission(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = null;

            // A NameNotFoundException here, for the app's own package, is caught below and
            // reported as no permission.
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);

            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid,
                    applicationInfo.packageName);
            return (mode == AppOpsManager.MODE_ALLOWED);

        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }

    /**
     * 判断application是否是debug模式
     *
     * @return true debug 模式，false非debug模式
     */
    public static boolean isApkDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // The FLAG_DEBUGGABLE bit of the application flags decides; any exception while
            // reading it gives false.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isOpenAnalysisTool() {
        return openAnalysisTool;
    }

    public static void setOpenAnalysisTool(boolean openAnalysisTool) {
        AlibcCommonUtils.openAnalysisTool = openAnalysisTool;
    }

    /**
     * 获取app的version name
     */
    public static String getAppVersion(Context context) {

        // A version set in AlibcTradeCommon.isvVersion takes priority over the one in the package
        // manifest.
        if (!TextUtils.isEmpty(AlibcTradeCommon.isvVersion)) {
            return AlibcTradeCommon.isvVersion;
        }

        if (context == null) {
            return "";
        }
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

                // String.valueOf guards against a null versionName before the emptiness check.
                String versionName = String.valueOf(info.versionName);
                if (!TextUtils.isEmpty(versionName)) {
                    return versionName;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            AlibcLogger.e(TAG, "get package info exception: " + e.getMessage());
        }

        return "";
    }

    /**
     * Synchronized on the class, so concurrent calls to this method cannot interleave their
     * writes. MODE_PRIVATE replaces any existing file of that name in the app's private files
     * directory.
     */
    public static synchronized void writeObjectToFile(Context context, Object object, String fileName) {
        FileOutputStream out;
        ObjectOutputStream oos = null;

        try {
            out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(out);
            oos.writeObject(object);
            // Syncs the file descriptor so the written bytes are pushed to the storage device
            // before closing.
            out.getFD().sync();
        } catch (IOException e) {
            AlibcLogger.e(TAG, "write object to local file exception");
        } catch (Throwable throwable) {
            AlibcLogger.e(TAG, "Error Exception: " + throwable.getMessage());
        }

        // Closing the object stream also closes the underlying file stream; errors during the
        // write are logged and never reach the caller.
        if (oos != null) {
            try {
                oos.close();
            } catch (IOException e) {
                AlibcLogger.e(TAG, "close output stream exception");
            }
        }
    }

    /**
     * Reads one serialized object written by writeObjectToFile from the app's private files
     * directory; returns null when the file is missing, unreadable or holds an unknown class.
     */
    public static Object readObjectFromFile(Context context, String fileName) {
        FileInputStream in;
        ObjectInputStream ois = null;
        Object object = null;
        try {
            in = context.getApplicationContext().openFileInput(fileName);
            ois = new ObjectInputStream(in);
            object = ois.readObject();
        } catch (IOException e) {
            AlibcLogger.e(TAG, "read object from local file exception: " + e.getMessage());
        } catch (ClassNotFoundException e) {
            AlibcLogger.e(TAG, "class not found");
        } catch (Throwable throwable) {
            AlibcLogger.e(TAG, "Error Exception: " + throwable.getMessage());
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    AlibcLogger.e(TAG, "close input stream exception");
                }
            }
        }
        return object;

    }

    /**
     * Signature steps: concatenate every key and leaf value except the sign key, append a fixed
     * constant, sort all characters, then take the MD5 hex of the UTF-8 bytes. Because the
     * characters are sorted, key order in the JSON does not change the result. For example
     * {"a":"1","b":[2,3],"sign":"x"} first yields "a1b23" before the constant is appended. Returns
     * "" for unparsable JSON and null if UTF-8 is unsupported.
     */
    public static String getMD5Sign(String eleJsonStr) {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            JSONObject eleJsonObj = new JSONObject(eleJsonStr);
            appendSignParts(eleJsonObj, stringBuilder);
            try {
                char[] eleChars = (stringBuilder.append("ALITRADE20160628").toString()).toCharArray();
                Arrays.sort(eleChars);
                eleJsonStr = new String(eleChars);
                return md5Digest(eleJsonStr.getBytes("UTF-8"));

            } catch (UnsupportedEncodingException e) {
                AlibcLogger.e(TAG, "生成摘要错误: " + e.getMessage());
                return null;
            }
        } catch (JSONException e) {
            AlibcLogger.e(TAG, "json解析异常: msg=" + e.getMessage());
            return "";
        }
    }

    /**
     * Walks the JSON depth first: for objects it appends each key whose value is not null and then
     * recurses into that value; arrays recurse into each element; other values are appended as
     * text.
     */
    private static void appendSignParts(Object JsonObj, StringBuilder stringBuilder) {
        if (JsonObj == null)
            return;

        if (JsonObj instanceof JSONObject) {
            JSONObject jsonObject = (JSONObject) JsonObj;
            Iterator<String> iterator = jsonObject.keys();
            try {
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // The sign key and everything under it are skipped, so an existing signature
                    // never feeds into its own computation.
                    if (!key.equals("sign")) {
                        Object obj = jsonObject.get(key);

                        // JSONObject.NULL prints as "null", so such keys are dropped; a plain
                        // string value "null" is dropped the same way.
                        if (obj != null && !"null".equals(String.valueOf(obj))) {
                            stringBuilder.append(key);
                        }

                        appendSignParts(obj, stringBuilder);
                    }
                }

            } catch (JSONException e) {
                AlibcLogger.e(TAG, "json解析异常: msg=" + e.getMessage());
            }

        } else if (JsonObj instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) JsonObj;
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    appendSignParts(jsonArray.get(i), stringBuilder);
                }

            } catch (JSONException e) {
                AlibcLogger.e(TAG, "json解析异常: msg=" + e.getMessage());
            }

        } else {
            // Leaves such as numbers and booleans are appended through their string form, so 2
            // becomes "2" and true becomes "true".
            if (!"null".equals(String.valueOf(JsonObj)))
                stringBuilder.append(JsonObj);
        }
    }

    /**
     * 生成Base64编码
     */
    public static String getBase64(String str, int flags) {
        // str.getBytes() uses the platform default charset; flags are passed straight to
        // android.util.Base64, for example NO_WRAP to avoid line breaks.
        return Base64.encodeToString(str.getBytes(), flags);
    }

    /**
     * Returns the digest for {@code bytes} as a 32 character hex string.
     */
    public static String md5Digest(byte[] bytes) {
        byte[] digest;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            digest = messageDigest.digest(bytes);
        } catch (NoSuchAlgorithmException ex) {
            // MD5 is a standard algorithm for MessageDigest, so this rethrow is not expected in
            // practice; it keeps the signature free of a checked exception.
            throw new RuntimeException(ex);
        }

        StringBuilder sb = new StringBuilder(digest.length * 2);
        int len = digest.length;

        for (int i = 0; i < len; ++i) {
            byte b = digest[i];
            // Each byte becomes exactly two hex digits: 0x0A masks to 10, which is below 16, so a
            // leading "0" gives "0a"; the byte -1 masks to 255 and gives "ff". Sixteen digest
            // bytes therefore give 32 characters.
            if ((b & 255) < 16) {
                sb.append("0");
            }

            sb.append(Integer.toHexString(b & 255));
        }

        return sb.toString();
    }

    /**
     * Class.forName both loads and initializes the class, so true means the named class is on the
     * classpath and its static initializer ran without error.
     */
    public static boolean verifySdkExist(String className, String sdkName) {
        try {
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException ex) {
            AlibcLogger.e(TAG, sdkName+ " is not exist: " + ex.getMessage());
        }
        return false;
    }

    public static void saveSDKInfo(Context context, HashMap map) {
        File cacheFile;
        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // The directory name is the MD5 hex of a fixed string under the cache directory;
            // getSDKInfo builds the same path, so both must change together.
            File fileDir = new File(context.getCacheDir() +
                    File.separator
                    + md5Digest("bcSdk".getBytes("UTF-8")));
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            cacheFile = new File(fileDir, "infos");
            // An existing file is deleted and rewritten, so each call replaces the whole stored
            // map instead of merging into it.
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
            fileOutputStream = new FileOutputStream(cacheFile);
            objectOutputStream = new ObjectOutputStream(fileOutputStream);
            objectOutputStream.writeObject(map);
            objectOutputStream.flush();

        } catch (IOException ex) {
            AlibcLogger.e(TAG, "file operate exception: " + ex.getMessage());

        } catch (Throwable throwable) {
            AlibcLogger.e(TAG, "Error Exception: " + throwable.getMessage());

        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    AlibcLogger.e(TAG, "close object output stream exception: " + e.getMessage());
                }
            }

            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    AlibcLogger.e(TAG, "close file output stream exception: " + e.getMessage());
                }
            }
        }
    }


    /**
     * Returns null when the cache file does not exist, cannot be read, or does not hold a HashMap;
     * otherwise returns the map last saved by saveSDKInfo.
     */
    public static Map<String, String> getSDKInfo(Context context) {
        File cacheFile;
        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;
        Map< String, String > map = null;

        try {
            File fileDir = new File(context.getCacheDir() +
                    File.separator
                    + md5Digest("bcSdk".getBytes("UTF-8")));
            if (!fileDir.exists()) {
                // The directory is created even on read, so a first call leaves an empty directory
                // and returns null.
                fileDir.mkdirs();
            }
            cacheFile = new File(fileDir, "infos");
            if (!cacheFile.exists()) {
                return map;
            }
            fileInputStream =
                    new FileInputStream(cacheFile);
             objectInputStream = new ObjectInputStream(fileInputStream);
             Object object = objectInputStream.readObject();
             // The cast is unchecked for key and value types; only an object that is not a HashMap
             // fails here, and that failure is caught below as a Throwable.
             HashMap< String, String > readMap = (HashMap< String, String >) object;
             // Closing here and again in finally is harmless because closing an already closed
             // stream does nothing.
             objectInputStream.close();
             map = readMap;

        } catch (IOException ex) {
            AlibcLogger.e(TAG, "file operate exception: " + ex.getMessage());

        } catch (Throwable throwable) {
            AlibcLogger.e(TAG, "Error Exception: " + throwable.getMessage());
        } finally {

            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    AlibcLogger.e(TAG, "close object input stream exception: " + e.getMessage());
                }
            }
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        AlibcLogger.e(TAG, "close file input stream exception: " + e.getMessage());
                    }
                }
            }
            return map;
    }
    /**
     * 比较两个以"."分隔的版本号
     * @return  >0 表示string1较大; =0 相等; <0 表示string2较大
     * */
    public  static  int compileVersion(String string1, String string2){
        // An empty or null argument throws the checked Exception without a throws clause, through
        // throwUnchecked.
        if(TextUtils.isEmpty(string1) || TextUtils.isEmpty(string2)) {
            AlibcCommonUtils.<RuntimeException>throwUnchecked(new Exception("compared version is invalid"));
        }
        int ret = 0;
        int distance = 0;
        String[] str1 = string1.split("\\.");
        String[] str2 = string2.split("\\.");
        int mark = Math.min(str1.length, str2.length);
        for(int i = 0; i < mark; ++i) {
            // Segments are compared by length first, so "10" beats "9" without numeric parsing:
            // for "1.10" against "1.9", segment 1 gives distance 2 - 1 = 1 and the result is
            // positive.
            distance = str1[i].length() - str2[i].length();
            if(distance != 0) {
               ret = distance;
               break;
            }
            // Equal-length segments fall back to lexicographic order, which matches numeric order
            // for plain digits of the same length, such as "3" against "5" giving -2.
            distance = str1[i].compareTo(str2[i]);
            if(distance != 0) {
                ret = distance;
                break;
            }
        }
        if(ret == 0) {
            // When all shared segments match, the longer version is larger: "1.2" against "1.2.0"
            // returns 2 - 3 = -1.
            ret = str1.length - str2.length;
        }

        return ret;
    }

    /**
     * 判断app是否是debug环境
     */
    public static boolean isDebug(Context context) {
        try {
            ApplicationInfo appInfo = context.getApplicationInfo();
           return (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            AlibcLogger.e(TAG, e.getMessage());
            return false;
        }

    }

    /**
     * 抛出受检异常而无需在方法签名中声明
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged while the caller's type argument lets the compiler treat it as unchecked.
        throw (T) throwable;
    }
}
