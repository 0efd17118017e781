/*
 * Describes one typed value handed to native JS calls: a type code, the data, and an optional key
 * for named entries. The single-argument constructor infers the type from a Java value: numbers
 * become NUMBER holding a Double, strings stay String, and anything else becomes OBJECT holding a
 * JSON string.
 */
package com.taobao.windmill.bridge;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.taobao.orange.OrangeConfig;

import java.io.Serializable;
import java.util.Map;

public class WMLJSObject implements Serializable {
    private static final String TAG = "WMLJSObject";
    /**
     * 数字类型1
     */
    public static final int NUMBER = 1;
    /**
     * 字符串类型2
     */
    public static final int String = 2;
    /**
     * 对象类型，json 3
     **/
    public static final int OBJECT = 3;

    /**
     * Listed among the argument types DefaultWMLBridge's native call takes; no constructor here
     * picks it.
     */
    public static final int WSON = 4;

    public Object data;
   /**
    * Set by DefaultWMLBridge.fromMapToWMLJSObjects to the map key; left null by the two-argument
    * constructor.
    */
   public String key;

    public int type;

    public WMLJSObject(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public WMLJSObject(int type, Object data, String key) {
        this.type = type;
        this.data = data;
        this.key = key;
    }

    public WMLJSObject(Object value) {

        // Null becomes an empty String value rather than a null payload.
        if (value == null) {
            this.type = String;
            this.data = "";
            return;
        }
        // Default payload; the branches below overwrite it where the type needs conversion.
        data = value;
        if (value instanceof Integer) {
            this.type = NUMBER;
            // Integers are widened to Double, so 3 becomes 3.0.
            this.data = new Double(((Integer) value).intValue());
        } else if (value instanceof Double) {
            this.type = NUMBER;

        } else if(value instanceof Float){
            // Floats are NUMBER. Whether the fraction survives depends on the usePixelRatio entry
            // in the group_windmill_common config group.
            this.type = NUMBER;

            boolean usePixel = false;
            try {
                Map <String, String > configs = OrangeConfig.getInstance().getConfigs("group_windmill_common");
                if(configs != null){
                    String usePixelStr = configs.get("usePixelRatio");
                    // Boolean.valueOf matches "true" ignoring case. With the flag on, 1.5f is kept
                    // as 1.5.
                    if(usePixelStr != null && Boolean.valueOf(usePixelStr) == true){
                        this.data = new Double(((Float) value).doubleValue());
                        Log.e("usePixelRatio", "usePixelRatio=true");
                        usePixel = true;
                    }
                }

            }catch (Exception e){
                // If reading the config throws, the value is truncated toward zero, so 1.5f
                // becomes 1.0 and -1.5f becomes -1.0.
                this.data = new Double(((Float) value).intValue());
                Log.e("usePixelRatio", "exception usePixelRatio=false");
                return;
            }
            // A missing config, missing entry or false flag also truncates.
            if(!usePixel){
                this.data = new Double(((Float) value).intValue());
                Log.e("usePixelRatio", "usePixelRatio=false");

            }
        }else if (value instanceof String) {
            this.type = String;
        } else if (value instanceof java.lang.Object) {
            this.type = OBJECT;
            this.data = fromObjectToJSONString(value, true);
        }
    }

    /**
     * Returns "" when serialisation throws. With writeNonStringKeyAsString, non-string map keys
     * are quoted, so {1:"a"} is written as {"1":"a"}.
     */
    public static String fromObjectToJSONString(Object object, boolean writeNonStringKeyAsString) {
        String result = "";
        try {
            if (writeNonStringKeyAsString) {
                result = JSON.toJSONString(object, SerializerFeature.WriteNonStringKeyAsString);
            } else {
                result = JSON.toJSONString(object);
            }
        } catch (Exception e) {
            Log.e(TAG, "fromObjectToJSONString exception:", e);
        }
        return result;
    }

}
