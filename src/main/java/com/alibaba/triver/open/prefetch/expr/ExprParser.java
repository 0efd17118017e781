/*
 * Resolves prefetch parameter expressions such as "@url" or "@app.ttid" into runtime values. parse
 * maps a string to a PrefetchParamsExpression, and evaluate dispatches on it. Sources are
 * environment ids through IEnvProxy, the user id through IUserInfoExtension, OS fields from Build,
 * and per-key lookups in SharedPreferences, the target URL, intent extras, or parsers registered
 * in the two static maps. Per-key lookups read their arguments from params.subParam under the
 * caller's key. Instances come from create through a replaceable static factory, and each caches
 * the parsed target URI in its params.
 */
package com.alibaba.triver.open.prefetch.expr;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.proxy.IEnvProxy;
import com.alibaba.triver.kit.api.proxy.IUserInfoExtension;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 解析表达式
 */
public class ExprParser {
    private static final String TAG = "ExprParser";
    /**
     * Static, so a parser registered once serves every ExprParser. EXT looks one up by
     * subParam[key][0].
     */
    private static final Map<String, ContextParser> valueParsers = new HashMap<>();
    /**
     * Same as valueParsers, but for KV_EXT. These parsers return a JSONObject and also receive the
     * intent.
     */
    private static final Map<String, ResultParser> resultParsers = new HashMap<>();
    /**
     * Builds a plain ExprParser. setFactory replaces this for all later create calls and ignores
     * null.
     */
    private static ExprParserFactory factory = new ExprParserFactory() {
        @Override
        public ExprParser create(ExprParserParams params) {
            return new ExprParser(params);
        }
    };

    /**
     * Mutated by getUri, which stores the parsed target URI here for later calls.
     */
    private ExprParserParams params;

    /**
     * Rejects an empty key or a null parser by returning false. Otherwise it stores the parser,
     * replacing any earlier one under that key.
     */
    public static boolean registerValueParser(String key, ContextParser parser) {
        if (TextUtils.isEmpty(key) || parser == null) {
            return false;
        }
        valueParsers.put(key, parser);
        return true;
    }

    public static boolean registerResultParser(String key, ResultParser parser) {
        if (TextUtils.isEmpty(key) || parser == null) {
            return false;
        }
        resultParsers.put(key, parser);
        return true;
    }

    public static boolean setFactory(ExprParserFactory factory) {
        if (factory != null) {
            ExprParser.factory = factory;
            return true;
        }
        return false;
    }

    private ExprParser(ExprParserParams params) {
        this.params = params;
    }

    /**
     * Delegates to whichever factory is current, so an earlier setFactory decides what comes back.
     */
    public static ExprParser create(ExprParserParams params) {
        return factory.create(params);
    }

    /**
     * A string with no matching expression comes back unchanged, so "abc" returns "abc" and null
     * returns null. A match is evaluated for key, which names the entry in subParam.
     */
    public Object parse(String key, String expressionStr) {
        PrefetchParamsExpression expr = PrefetchParamsExpression.getByExpression(expressionStr);
        if (expr == null) {
            return expressionStr;
        }

        return evaluate(key, expr);
    }

    public Object evaluate(String key, Object expr) {
        // Anything that is not a PrefetchParamsExpression passes through, so already-resolved
        // values can go through again unchanged.
        if (!(expr instanceof PrefetchParamsExpression)) {
            return expr;
        }
        PrefetchParamsExpression type = (PrefetchParamsExpression) expr;
        switch (type) {
            // Both constants read the same "utdId" environment value.
            case APP_DEVICEID:
            case APP_UTDID:
                return RVProxy.get(IEnvProxy.class).getEnvValue("utdId");
            case APP_TTID:
                return RVProxy.get(IEnvProxy.class).getEnvValue("ttid");

            case LOGIN_USERID:
                IUserInfoExtension ext = ExtensionPoint.as(IUserInfoExtension.class).create();
                // Null when no IUserInfoExtension instance is created.
                return ext != null ? ext.getUserId() : null;

            case OS_VERSION:
                return String.valueOf(android.os.Build.VERSION.SDK_INT);
            case OS_MODEL:
                return android.os.Build.MODEL;
            case FILE:
                return parseFileValue(key);
            case URL:
                return parseUrlValue(key);
            case FOREACH_QUERY:
                return foreachQueryParams();
            case FOREACH_INTENT:
                return foreachIntentParams();
            case INTENT:
                return parseIntentValue(key);
            case EXT:
                return parseCustomValue(key);
            case KV_EXT:
                return parseExtValue(key);
            default:
                // Constants without a case, such as STR or the location and edition ones, return
                // their enum name, so "@str" yields "STR".
                return type.toString();
        }
    }

    /**
     * Needs subParam[h5Key] to hold at least two entries: a SharedPreferences file name and a key
     * inside it. For {"token": ["prefs", "t"]} it returns the string stored under "t" in file
     * "prefs", or null if that is absent. Errors are logged and also give null.
     */
    private String parseFileValue(String h5Key) {
        try {
            String[] keys = params.subParam == null ? null : params.subParam.get(h5Key);
            if (keys == null || keys.length < 2) {
                return null;
            }
            String key = keys[0];
            String subkey = keys[1];
            SharedPreferences sp = RVProxy.get(RVEnvironmentService.class).getApplicationContext()
                    .getSharedPreferences(key, Context.MODE_PRIVATE);
            if (sp != null) {
                return sp.getString(subkey, null);
            }
        } catch (Throwable e) {
            RVLogger.e(TAG, "parseFileValue error", e);
        }
        return null;
    }

    /**
     * Looks up subParam[h5Key][0] in the launch URL, trying in order: the URL held in its "page"
     * query parameter, then the "query" parameter split by hand, then the target URL itself.
     */
    private String parseUrlValue(String h5Key) {
        try {
            // Null when targetUrl is missing or cannot be parsed, because getUri leaves the URI
            // unset then.
            if (getUri() == null) {
                return null;
            }
            String[] keys = params.subParam == null ? null : params.subParam.get(h5Key);
            if (keys == null || keys.length < 1) {
                return null;
            }

            Uri uri = getUri();
            String targetUrl = uri.getQueryParameter("page");
            String queryStr = uri.getQueryParameter("query");
            //如果带page且有值，则优先解析page的值
            if (!TextUtils.isEmpty(targetUrl)) {
                // When page is present its answer is final. A key missing there gives null, with
                // no fallback to the outer URL.
                uri = Uri.parse(targetUrl);
                String paramValue = uri.getQueryParameter(keys[0]);
                return paramValue;
            } else if (!TextUtils.isEmpty(queryStr)) {
                Map<String, String> queryMap = new LinkedHashMap<>();
                // For query "id=5&x=1" and key "id", the part "id=5" splits into ["id", "5"] and
                // "5" is returned. A matching part with no '=' throws inside the try, so the
                // result is null.
                String[] entrys = queryStr.split("&");
                for (String query : entrys) {
                    String[] entry = query.split("=");
                    if (keys[0].equals(entry[0])) {
                        return entry[1];
                    }
                }
            }else{
                uri = getUri();
            }
            // Reached when no query part matched, or when neither page nor query was set; reads
            // the key from the target URL.
            return uri.getQueryParameter(keys[0]);
        } catch (Throwable e) {
            RVLogger.e(TAG, "parseUrlParams error", e);
        }
        return null;
    }

    //解析intent的参数
    private String parseIntentValue(String h5Key) {
        try {
            // A missing intent or empty extras gives null before subParam is even checked.
            Bundle bundle = this.params.intent == null ? null : this.params.intent.getExtras();
            if (bundle == null) {
                return null;
            }
            String[] keys = params.subParam == null ? null : params.subParam.get(h5Key);
            if (keys == null || keys.length < 1) {
                return null;
            }
            // getString gives null for a missing key and also for an extra stored as another type.
            String value = bundle.getString(keys[0]);
            return value;
        } catch (Throwable e) {
            RVLogger.e(TAG, "parseIntentParams error", e);
        }
        return null;
    }

    private String parseCustomValue(String h5Key) {
        // There is no try block here, so an exception from a registered ContextParser reaches the
        // caller of evaluate.
        String[] keys = params.subParam == null ? null : params.subParam.get(h5Key);
        if (keys == null || keys.length < 1) {
            return null;
        }
        String key = keys[0];
        ContextParser parser = valueParsers.get(key);
        if (parser == null) {
            return null;
        }
        return parser.parse(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    private JSONObject foreachQueryParams() {
        try {
            Uri uri = getUri();
            if (uri == null) {
                return null;
            }
            // Only the first value of a repeated name is kept. An empty query gives null, but a
            // query whose names are all blacklisted gives an empty object.
            Set<String> sets = uri.getQueryParameterNames();
            if (sets == null || sets.isEmpty()) {
                return null;
            }

            JSONObject jsonObject = new JSONObject();
            for (String key : sets) {
                if (params.blacklist == null || !params.blacklist.contains(key)) {
                    jsonObject.put(key, uri.getQueryParameter(key));
                }
            }
            return jsonObject;
        } catch (Throwable e) {
            RVLogger.e(TAG, "parseUrlParams error", e);
        }
        return null;
    }

    private JSONObject foreachIntentParams() {
        try {
            Bundle bundle = this.params.intent == null ? null : this.params.intent.getExtras();
            if (bundle == null || bundle.isEmpty()) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            for (String key : bundle.keySet()) {
                if (params.blacklist == null || !params.blacklist.contains(key)) {
                    // Extras are read with getString, so a non-string extra lands in the object as
                    // null.
                    jsonObject.put(key, bundle.getString(key));
                }
            }
            return jsonObject;
        } catch (Throwable e) {
            RVLogger.e(TAG, "foreachQueryIntent error", e);
        }
        return null;
    }

    private JSONObject parseExtValue(String h5Key) {
        String[] keys = params.subParam == null ? null : params.subParam.get(h5Key);
        if (keys == null || keys.length < 1) {
            return null;
        }
        String key = keys[0];
        ResultParser parser = resultParsers.get(key);
        if (parser == null) {
            return null;
        }
        // params.intent may be null, and the parser receives it as is.
        return parser.parse(RVProxy.get(RVEnvironmentService.class).getApplicationContext(), params.intent);
    }

    /**
     * Parses targetUrl only while params.uri is null. A URI placed in params beforehand wins, and
     * a failed parse is retried on the next call.
     */
    private Uri getUri() {
        if (params.uri == null) {
            try {
                params.uri = Uri.parse(params.targetUrl);
            } catch (Throwable e) {
                RVLogger.e(TAG, "parse url error, url=" + params.targetUrl, e);
            }
        }
        return this.params.uri;
    }

    /**
     * Supplies the string value for an EXT expression from the application context.
     */
    public interface ContextParser {
        String parse(Context context);
    }

    /**
     * Supplies a whole JSONObject for a KV_EXT expression from the application context and the
     * intent.
     */
    public interface ResultParser {
        JSONObject parse(Context context, Intent intent);
    }
}
