/*
 * Keeps shop mtop responses in four JSON objects held in memory and mirrored to one private
 * preferences file: responses by cache key, a count-to-keys index, the reverse key-to-count map
 * and per-key write times. One lazily built instance loads all four at construction, and its two
 * synchronized entry points change them under that lock and then rewrite all four. Reads drop
 * entries older than the configured minutes and raise the hit count. Writes start new keys at
 * count 1, first evicting from the lowest count once 100 entries exist. Both entry points do
 * nothing while the remote switch is off.
 */
package com.alibaba.triver.prefetch.mtop;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.monitor.IPerformanceAndErrorTracker;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.utils.URLUtils;

import java.util.Iterator;
import java.util.Map;

/**
 * 店铺 mtop 缓存实现
 * 1.缓存key由url计算，配置了参数列表时只用这些url参数计算
 * 2.最多缓存100条，满时删除命中次数最少的一条
 * 3.缓存超过配置的分钟数即失效
 */
public class ShopMtopCache {
    private static final String logTag = "ShopFetchCache";
    //使用一个 SP 存储所有信息
    private static final String prefsName = "tr_shop_mtop_cache";
    //缓存结构为：
    // key = url hash ，value = url 的 mtop 响应
    private static final String mtopCacheKey = "mtopCache";
    //缓存 key 和 命中次数
    // key = 命中次数， value = 该次命中次数的 缓存的列表，缓存的结构为 cacheKey，表示该次命中次数的缓存
    private static final String countToUrlKey = "mtopCache_count_to_url_map";
    //countToUrlMap 的反向映射
    // key = url hash ， value = 命中次数，表示 该 url 的命中次数
    private static final String urlToCountKey = "mtopCache_url_to_count_map";
    // key = url hash + _lastTime，value = 最后一次写入时间
    private static final String lastTimeKey = "mtopCache_last_time_map";
    static private ShopMtopCache instance;
    private SharedPreferences prefs = null;
    //缓存内容，保存在 mtopCache 这个key中
    private JSONObject mtopCache = null;
    //一个反向的索引来找到命中次数最小的缓存
    private JSONObject countToUrlMap = null;
    //可以通过 url hash 来查找命中次数
    private JSONObject urlToCountMap = null;
    //最后一次写入的时间戳
    private JSONObject lastTimeMap = null;

    private ShopMtopCache() {
        initFromContext(RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    /**
     * With a null context nothing is loaded and every field stays null.
     */
    private void initFromContext(Context context) {
        if (context == null) {
            return;
        }
        prefs      = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        mtopCache = loadJsonObject(mtopCacheKey);
        countToUrlMap = loadJsonObject(countToUrlKey);
        urlToCountMap = loadJsonObject(urlToCountKey);
        lastTimeMap  = loadJsonObject(lastTimeKey);
    }

    /**
     * Returns an empty object when the key was never written, and also after logging when the
     * stored text cannot be parsed, so one broken map does not block the others from loading.
     */
    private JSONObject loadJsonObject(String key) {
        JSONObject jsonObject;
        String jsonString = "";
        try {
            jsonString = prefs.getString(key, null);
            if (jsonString == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = JSONObject.parseObject(jsonString);
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(logTag, "getJSONData " + " error : " + e.getMessage());
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

    /**
     * The unlocked check returns an existing instance; the second check under the class lock keeps
     * two racing first callers from both constructing and reloading from preferences.
     */
    static public ShopMtopCache getInstance() {
        if (instance != null) return instance;
        synchronized (ShopMtopCache.class) {
            if (instance == null) {
                instance = new ShopMtopCache();
            }
        }
        return instance;
    }

    /**
     * Returns null when the switch is off, the URL is empty or the key is absent; an expired entry
     * is also dropped from the in-memory maps before null is returned.
     */
    synchronized public String getCachedMtop(String url) {
        if (!TBShopOrangeController.openMtopShopFetchCache()) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        //获取 key
        String cacheKey = buildCacheKey(url);
        String result = null;
        try {
            if (!mtopCache.containsKey(cacheKey)) {
                return null;
            }
            if (!isEntryFresh(cacheKey)) {
                removeEntry(cacheKey);
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("ShopFetch", "cache is invalid");
                return null;
            } else {
                RVProxy.get(IPerformanceAndErrorTracker.class).sendPerfStageLog("ShopFetch", "cache is valid");
            }
            // Reading does not refresh the write time, so hits never extend an entry's life.
            result = mtopCache.getString(cacheKey);
            // 命中的缓存需要更新次数，并写入缓存
            int count = getIntFromJson(cacheKey, urlToCountMap);
            // 如果失败就不用处理了
            if (count == 0) {
                return result;
            }
            //更新 缓存中的 count = "" count + 1
            JSONArray oldCountList = countToUrlMap.getJSONArray(String.valueOf(count));
            // Example: a key at count 2 leaves list "2" (the list is dropped once empty), joins
            // list "3", and urlToCountMap records "3", so both maps hold the same count.
            if (oldCountList != null) {
                // 从原来的列表删除自己
                oldCountList.remove(cacheKey);
                if (oldCountList.size() == 0) {
                    countToUrlMap.remove(String.valueOf(count));
                }
            }
            //在新的列表中添加
            count += 1;
            JSONArray newCountList = countToUrlMap.getJSONArray(String.valueOf(count));
            if (newCountList == null) {
                newCountList = new JSONArray();
            }
            newCountList.add(cacheKey);
            countToUrlMap.put(String.valueOf(count), newCountList);
            urlToCountMap.put(cacheKey, String.valueOf(count));
            //刷新数据，当前操作只更新了 countToUrlMap 和 urlToCountMap
            persistAll();
        } catch (Exception exp) {
            RVLogger.w(Log.getStackTraceString(exp));
            RVLogger.e(logTag, "getMtopData error : " + exp.getMessage());
        }
        return result;
    }

    /**
     * Counts are stored as decimal strings such as "3"; a missing key or a read failure gives 0,
     * which callers treat as having no count.
     */
    private int getIntFromJson(String cacheKey, JSONObject urlToCountMap) {
        int result = 0;
        try {
            result = urlToCountMap.getIntValue(cacheKey);
        } catch (Exception exp) {
            RVLogger.w(Log.getStackTraceString(exp));
        }
        return result;
    }

    private void touchLastTime(String cacheKey) {
        String lastTimeMapKey = lastTimeKeyOf(cacheKey);
        lastTimeMap.put(lastTimeMapKey, System.currentTimeMillis());
    }

    /**
     * The count is read before urlToCountMap loses the key, since that count names the
     * countToUrlMap list the key must also leave.
     */
    private void removeEntry(String cacheKey) {
        String lastTimeMapKey = lastTimeKeyOf(cacheKey);
        int count = getIntFromJson(cacheKey, urlToCountMap);
        mtopCache.remove(cacheKey);
        urlToCountMap.remove(cacheKey);
        lastTimeMap.remove(lastTimeMapKey);
        JSONArray oldCountList = countToUrlMap.getJSONArray(String.valueOf(count));
        if (oldCountList != null) {
            // 从原来的列表删除自己
            oldCountList.remove(cacheKey);
            if (oldCountList.isEmpty()) {
                countToUrlMap.remove(String.valueOf(count));
            }
        }
    }

    /**
     * Example: a 5-minute setting gives 300000 ms, so an entry written 300000 ms ago is still
     * fresh and one written 300001 ms ago is not; a key with no stored time reads as 0 and is
     * treated as expired.
     */
    private boolean isEntryFresh(String cacheKey) {
        long timeoutMillis = TBShopOrangeController.getShopFetchCacheTimeByMinute() * 60 * 1000;
        long time = getLongFromJson(lastTimeKeyOf(cacheKey), lastTimeMap);
        return System.currentTimeMillis() - time <= timeoutMillis;
    }

    private long getLongFromJson(String key, JSONObject jsonObject) {
        long result = 0;
        try {
            result = jsonObject.getLongValue(key);
        } catch (Exception exp) {
            RVLogger.w(Log.getStackTraceString(exp));
        }
        return result;
    }

    /**
     * 将 mtop 请求的结果缓存，缓存满时删除命中次数最少的一条
     *
     * @param key      mtop 请求的 url
     * @param response mtop 响应内容
     */
    synchronized public void putMtopData(String key, String response) {
        if (!TBShopOrangeController.openMtopShopFetchCache()) {
            return;
        }
        //缓存key 由mtop 请求的url 计算
        String cacheKey = buildCacheKey(key);
        try {
            //空也返回了
            if (TextUtils.isEmpty(cacheKey) || TextUtils.isEmpty(response)) {
                return;
            }
            if (!mtopCache.containsKey(cacheKey)) {
                //最多缓存100条，空间不够，就删除命中次数最少的一个
                if (mtopCache.size() >= 100) {
                    evictOldest();
                }
                //首先更新 最基本的缓存
                mtopCache.put(cacheKey, response);
                //同时更新关联索引
                // 计数信息是 1
                urlToCountMap.put(cacheKey, "1");
                JSONArray countList = countToUrlMap.getJSONArray("1");
                if (countList == null) {
                    countList = new JSONArray();
                }
                //修改 countToUrlMap 的关联关系
                countList.add(cacheKey);
                countToUrlMap.put("1", countList);
            } else {
                // 更新缓存内容，但不修改计数值
                mtopCache.put(cacheKey, response);
            }
            touchLastTime(cacheKey);
            persistAll();
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(logTag, "saveMtop error : " + e.getMessage());
        }
    }

    /**
     * Removes the first key in the lowest-count list, the earliest added at that count, from the
     * response, count and index maps. Example: with {"1":[a,b],"3":[c]}, a goes and list "1"
     * becomes [b]; with no lists nothing is removed.
     */
    private void evictOldest() {
        // 寻找最小的一个，然后删除掉相关的记录
        // 在 key 列表中找到最小的计数
        int min_no = Integer.MAX_VALUE;
        try {
            for (String temp : countToUrlMap.keySet()) {
                int no = Integer.parseInt(temp);
                if (no < min_no) {
                    min_no = no;
                }
            }
        } catch (Exception exp) {
            // A non-numeric count key leaves the index unusable, so the responses and both count
            // maps are cleared; the lookup below then finds no list and returns.
            RVLogger.w(Log.getStackTraceString(exp));
            RVLogger.e(logTag, "parse min key error : " + exp.getMessage());
            //清空数据，重头来过
            mtopCache.clear();
            countToUrlMap.clear();
            urlToCountMap.clear();
        }
        // 找到对应的删除
        try {
            String key = String.valueOf(min_no);
            JSONArray temp = countToUrlMap.getJSONArray(key);
            //以及如果没有，这里就返回了
            if (temp == null || temp.size() == 0) {
                return;
            }
            String deleteOne = temp.getString(0);
            if (deleteOne != null) {
                temp.remove(deleteOne);
                urlToCountMap.remove(deleteOne);
                mtopCache.remove(deleteOne);
            }
            if (temp.size() == 0) {
                countToUrlMap.remove(key);
            }
        } catch (Exception exp) {
            RVLogger.w(Log.getStackTraceString(exp));
            RVLogger.e(logTag, "delete element error : " + exp.getMessage());
        }
    }

    /**
     * Each map is written whole as JSON under its own key with a separate asynchronous apply; a
     * failure is only logged.
     */
    private void persistAll() {
        try {
            prefs.edit().putString(mtopCacheKey, mtopCache.toString()).apply();
            prefs.edit().putString(countToUrlKey, countToUrlMap.toString()).apply();
            prefs.edit().putString(urlToCountKey, urlToCountMap.toString()).apply();
            prefs.edit().putString(lastTimeKey, lastTimeMap.toString()).apply();
        } catch (Exception exp) {
            RVLogger.w(Log.getStackTraceString(exp));
            RVLogger.e(logTag, "updateSpData error : " + exp.getMessage());
        }
    }

    /**
     * With no configured names the whole URL is hashed; otherwise the values of the listed names
     * are appended in list order and hashed. Example: names ["shopId","page"] and
     * ...?shopId=42&page=home hash "42home", so URLs differing only in other parameters share an
     * entry; a name with no value in the parsed map adds the text "null". The whole-URL hash is
     * used when no listed name is a string or every value found is empty.
     */
    static public String buildCacheKey(String url) {
        JSONArray paramArray = TBShopOrangeController.getShopUrlHashParam();
        if (url == null) {
            return null;
        }
        if (paramArray.size() == 0) {
            return String.valueOf(url.hashCode());
        } else {
            Map<String, String> paramMap = URLUtils.getUrlParams(url);
            StringBuilder stringBuilder = new StringBuilder();
            Iterator<Object> iterator = paramArray.iterator();
            while (iterator.hasNext()) {
                Object object = iterator.next();
                if (object instanceof String) {
                    String paramValue = paramMap.get((String) object);
                    stringBuilder.append(paramValue);
                }
            }
            if (stringBuilder.length() == 0) {
                return String.valueOf(url.hashCode());
            } else {
                return String.valueOf(stringBuilder.toString().hashCode());
            }
        }
    }

    private String lastTimeKeyOf(String key) {
        return key + "_lastTime";
    }

}
