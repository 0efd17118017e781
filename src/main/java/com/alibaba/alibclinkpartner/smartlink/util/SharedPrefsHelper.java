/*
 * Wraps one app-wide SharedPreferences file in static helpers. init opens the named file once.
 * After that, put and get store and read primitives and strings by switching on the runtime class
 * name of the value or default. putObject and getObject store any Java-serialized object as text
 * and read it back. Every method reads the shared prefs field, so init must run before any of
 * them, and later init calls keep the first file.
 */
package com.alibaba.alibclinkpartner.smartlink.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class SharedPrefsHelper {

    /**
     * Becomes non-null on the first init call, which turns every later init call into a no-op.
     */
    private static SharedPrefsHelper instance;
    /**
     * Shared by all static methods and still null until init runs, so calling any helper before
     * init throws NullPointerException.
     */
    private static SharedPreferences prefs;

    /*
     *   需要自己指定一个实例化的上下文，可以随意在项目中选择去调用哪里的上下文，实例化本类
     *
     *   @param ctx - 穿个上下文进去
     */
    private  SharedPrefsHelper(Context ctx, String sharePres) {
        // The constructor assigns a static field, so the file chosen by the first init call serves
        // the whole process.
        prefs = ctx.getSharedPreferences(sharePres, Context.MODE_PRIVATE);
    }

    //  Set the instance of this class, context is your app context
    //  Call this to initialise the helper class
    public static void init(Context ctx, String sharedPres) {
        // A second call with a different file name is ignored, and the first file stays in use.
        if (instance == null) instance = new SharedPrefsHelper(ctx, sharedPres);
    }

    /*
     *   按值的类型（Boolean、Long、Float、String、Integer）写入数据
     *
     *   @param key - 键值
     *   @param value - 传输的值
     */
    public static boolean put(String key, Object value) {

        //  boolean标志位
        boolean isFinish = true;

        //  获取编辑器
        SharedPreferences.Editor editor = prefs.edit();

        // value must be non-null because getSimpleName runs outside the try. For example, put("n",
        // 5) autoboxes to Integer, gives "Integer" and stores through putInt.
        String sType = value.getClass().getSimpleName();

        try{

            // A type with no case here, such as Double, writes nothing, and the method still
            // returns true.
            switch (sType) {
                case "Boolean":
                    editor.putBoolean(key, (Boolean) value);
                    break;
                case "Long":
                    editor.putLong(key, (Long) value);
                    break;
                case "Float":
                    editor.putFloat(key, (Float) value);
                    break;
                case "String":
                    editor.putString(key, (String) value);
                    break;
                case "Integer":
                    editor.putInt(key, (Integer) value);
                    break;
            }

        }catch (Exception e){

            e.printStackTrace();
            isFinish = false;
        }

        // apply writes asynchronously and reports no outcome, so the returned flag only reflects
        // failures inside the switch.
        editor.apply();

        return isFinish;
    }

    /*
     *   按默认值的类型读取数据，读取失败时返回默认值
     *
     *   @param key - 键值
     *   @param defaultValue - 期望默认值
     */
    public  static Object get(String key, Object defaultValue) {

        // The default picks both the stored type and the fallback. For example, get("n", 0L) reads
        // a long and returns a Long.
        String type = defaultValue.getClass().getSimpleName();

        // A SharedPreferences getter throws ClassCastException when the key holds another type;
        // that is caught here and the default is returned.
        try{
            switch (type) {
                case "Boolean":
                    return prefs.getBoolean(key, (Boolean) defaultValue);
                case "Long":
                    return prefs.getLong(key, (Long) defaultValue);
                case "Float":
                    return prefs.getFloat(key, (Float) defaultValue);
                case "String":
                    return prefs.getString(key, (String) defaultValue);
                case "Integer":
                    return prefs.getInt(key, (Integer) defaultValue);
            }

        }catch (Exception ignore){

        }
        // Also reached when the default's type has no case, so the stored value is not read at
        // all.
        return defaultValue;
    }

    /*
     *   字符缓存等数据的持久化方法
     *
     *   @param key - 键值
     *   @param object - 存放的对象
     */
    public static void putObject(String key, Object object) {

        SharedPreferences.Editor editor = prefs.edit();
        ObjectOutputStream out = null;
        ByteArrayOutputStream ou = null;

        // object must be Serializable, otherwise writeObject throws, the exception is printed and
        // nothing is stored. ISO-8859-1 maps each byte 0 to 255 to exactly one char, so the
        // serialized bytes survive the trip through a String.
        try{
            // 创建字节输出流对象
            ou = new ByteArrayOutputStream();
            // 创建对象输出流对象
            out = new ObjectOutputStream(ou);
            // 将对象写入字节流
            out.writeObject(object);
            // 将字节流按ISO-8859-1转成字符串并进行URL编码
            String base64 = URLEncoder.encode(ou.toString("ISO-8859-1"),"UTF-8");
            editor.putString(key, base64);
            // commit writes synchronously on the calling thread, unlike the apply used in put.
            editor.commit();
        }catch(Exception e){

            e.printStackTrace();

        } finally{
            try {
                // Closes the object stream before the byte stream it wraps.
                out.close();
                ou.close();
            }catch(Exception e){

                e.printStackTrace();

            }
        }
    }

    /*
     *   存储数据获取方法
     *
     *   @param key - Object转, String类型的键值
     */
    public static Object getObject(String key, Object defaultObj) {

        //  返回值
        Object pictureBit = defaultObj;
        // The empty string serves as the missing marker, so a key absent from the file skips
        // decoding and returns defaultObj.
        String personBase64 = prefs.getString(key, "");
        //  防空
        if(!TextUtils.isEmpty(personBase64)){

            ByteArrayInputStream isi = null;
            ObjectInputStream ini = null;

            // Reverses putObject: URL decoding and then ISO-8859-1 encoding rebuild the original
            // serialized bytes. On any failure pictureBit keeps defaultObj, and a null read result
            // also falls back to it.
            try{
                // URL解码
                String base64 = URLDecoder.decode(personBase64, "UTF-8");
                // 封装到字节流
                isi = new ByteArrayInputStream(base64.getBytes("ISO-8859-1"));
                // 再次封装
                ini = new ObjectInputStream(isi);
                // 读取对象
                pictureBit = ini.readObject();

            }catch (Exception e){

                e.printStackTrace();

            } finally{
                try {

                    ini.close();
                    isi.close();

                }catch (Exception e){

                    e.printStackTrace();

                }
            }
        }

        //  防空
        return pictureBit != null ? pictureBit : defaultObj;
    }
}
