/*
 * Keeps in-memory copies of package resources fetched through the IZCacheProxy service and serves
 * them as text. updateResourceFromOrange and forceUpdateResourceFromOrange take the package list
 * from TBShopOrangeController and pick the first template entry and every plugin entry by name
 * prefix. For each one, the proxy updates the package and reports its local directory; the
 * directory's tar is read into officialResourceMap and its Manifest.xml version into
 * templateVersion or pluginVersionMap. updateCanalPackage does the same for one fixed package
 * under the key "canal". Getters return null until an update has parsed the matching package, and
 * getAppxAssertResource reads from a bundled asset archive instead.
 */
package com.alibaba.triver.kit.api.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.ariver.engine.api.resources.Resource;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.io.ZipUtils;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.utils.IOUtils;
import com.alibaba.ariver.resource.parser.PackageParseUtils;
import com.alibaba.ariver.resource.parser.ParseContext;
import com.alibaba.ariver.resource.parser.a.f;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TBShopOrangeController;
import com.alibaba.triver.kit.api.proxy.IZCacheProxy;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.alibaba.triver.kit.api.utils.TRiverUtils;
import com.uc.webview.export.WebResourceResponse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ResourceFallbackCenter {

    /**
     * key: "template"、"canal" 或插件id
     */
    private static Map<String,Map<String,Resource>> officialResourceMap =  new ConcurrentHashMap<>();

    /**
     * Last package list handled by updateResourceFromOrangeInner; updateResourceFromOrange
     * compares each new list against it and skips the update when they are equal.
     */
    private static JSONArray lastOrangeConfig = null;

    /**
     * 模板包的版本
     */
    private static String templateVersion = null;

    /**
     * plugin的版本
     */
    private static Map<String,String> pluginVersionMap = new ConcurrentHashMap<>();

    public synchronized static void updateResourceFromOrange() {
        JSONArray orangeArray = TBShopOrangeController.getShopPkgPreloadList();
        if (null == orangeArray) {
            return;
        }

        // JSONArray equality compares elements, so an unchanged configuration neither updates nor
        // reparses any package; since this field stays null until a first update finishes, the
        // first non-null list always proceeds.
        if (orangeArray.equals(lastOrangeConfig)) {
            //配置没有变化，直接返回
            return ;
        }
        updateResourceFromOrangeInner(orangeArray);
    }

    /**
     * 先删除已缓存的模板包和插件包，再重新更新
     */
    public synchronized static void forceUpdateResourceFromOrange() {
        JSONArray orangeArray = TBShopOrangeController.getShopPkgPreloadList();
        if (null == orangeArray) {
            return;
        }

        // Cached template and plugin packages are removed first and only then updated, and because
        // updateResourceFromOrangeInner is called directly, this path bypasses the
        // unchanged-config check.
        JSONObject templatePkgInfo = getTemplatePkgInfo(orangeArray);
        JSONArray  pluginPkgArray = getPluginPkgArray(orangeArray);

        if (null != templatePkgInfo) {
            String tplPkgName = templatePkgInfo.getString("name");
            RVProxy.get(IZCacheProxy.class).removeAZCacheRemote(tplPkgName);
        }

        if (null != pluginPkgArray) {
            for (Object o : pluginPkgArray) {
                if (o instanceof JSONObject) {
                    JSONObject pluginItem = (JSONObject) o;

                    String pluginName = pluginItem.getString("name");
                    RVProxy.get(IZCacheProxy.class).removeAZCacheRemote(pluginName);
                }
            }
        }

        updateResourceFromOrangeInner(orangeArray);
    }


    /**
     * Does the shared update in a fixed order per package: request the update, fetch the local
     * directory, parse the tar, then read the manifest version, so parsing sees the directory
     * after the update call returns.
     */
    private synchronized static void updateResourceFromOrangeInner(JSONArray orangeArray) {
        JSONArray pkgList = null;
        if (null != orangeArray) {
            pkgList = orangeArray;
        }else{
            return;
        }

        JSONObject templatePkgInfo = getTemplatePkgInfo(pkgList);
        JSONArray  pluginPkgArray = getPluginPkgArray(pkgList);

        if (null != templatePkgInfo) {
            String tplPkgName = templatePkgInfo.getString("name");
            // Only the template download depends on enableShopPkgPreload; when it is off, the code
            // still looks up the local path and parses whatever copy the proxy already holds,
            // while plugins below are updated unconditionally.
            if (TBShopOrangeController.enableShopPkgPreload()){
                RVProxy.get(IZCacheProxy.class).updatePackRemote(tplPkgName, null, 6);
            }

            // The path is a directory; an empty or unreadable path makes parsing return early, and
            // parseTemplateVersion then sets templateVersion to null.
            String templatePkgPath = RVProxy.get(IZCacheProxy.class).getMiniAppFilePath(tplPkgName, null);
            parsePkgResource("template", templatePkgPath);
            parseTemplateVersion(templatePkgPath);
        }

        if (null != pluginPkgArray) {
            for (Object o : pluginPkgArray) {
                if (o instanceof JSONObject) {
                    JSONObject pluginItem = (JSONObject) o;

                    String pluginName = pluginItem.getString("name");
                    RVProxy.get(IZCacheProxy.class).updatePackRemote(pluginName, null, 6);

                    String pluginPkgPath = RVProxy.get(IZCacheProxy.class).getMiniAppFilePath(pluginName, null);

                    // Plugin resources and versions are keyed by the third underscore segment of
                    // the package name; a name with fewer than three segments gets null, so the
                    // package is updated but never parsed.
                    String pluginId = getPluginId(pluginName);
                    if (null != pluginId) {
                        parsePkgResource(pluginId, pluginPkgPath);
                        parsePluginVersion(pluginId, pluginPkgPath);
                    }
                }
            }
        }

        // Recorded after processing whether or not any package parsed, so a later call with an
        // equal list is skipped even if parsing found nothing this time.
        lastOrangeConfig = orangeArray;
    }

    private static void parsePluginVersion(String pluginId, String pluginPkgPath) {
        String version = parseVersionInManifestXml(pluginPkgPath);
        // A missing version keeps the value stored for this plugin by an earlier update, unlike
        // parseTemplateVersion, which overwrites with null.
        if (version != null) {
            pluginVersionMap.put(pluginId, version);
        }
    }

    /**
     * Searches only the top level of the package directory for a file named exactly Manifest.xml
     * and returns the text of its first version element; a missing directory, no such file or a
     * parse error gives null.
     */
    private static String parseVersionInManifestXml(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        File pluginDir = new File(path);
        File[] pluginFileArray = pluginDir.listFiles();

        if (null == pluginFileArray) {
            return null;
        }

        for (File file : pluginFileArray) {
            if ("Manifest.xml".equals(file.getName())) {
                DocumentBuilderFactory dbf = DocumentBuilderFactory
                        .newInstance();
                //禁止加载外部实体，解析器不支持时忽略
                try {
                    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (Exception ignored) {
                }
                dbf.setExpandEntityReferences(false);
                Document doc = null;
                try {
                    doc = dbf.newDocumentBuilder().parse(file);
                    NodeList versionNodes = doc.getElementsByTagName("version");
                    if (null != versionNodes && versionNodes.getLength() >= 1) {
                        Node versionNode = versionNodes.item(0);
                        if (null != versionNode) {
                            // getTextContent joins the text of the node and its descendants
                            // without trimming, so whitespace around the version in the XML is
                            // kept in the returned value.
                            String version = versionNode.getTextContent();
                            return version;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    private static void parseTemplateVersion(String templatePkgPath) {
        String version = parseVersionInManifestXml(templatePkgPath);
        // Assigned even when null, so a template package without a readable manifest clears the
        // version left by an earlier update.
        templateVersion = version;
    }

    private static void parsePkgResource(String key, String pkgPath) {
        if (TextUtils.isEmpty(pkgPath)) {
            return ;
        }

        File pkgDir = new File(pkgPath);
        File[] fileArray = pkgDir.listFiles();

        if (null == fileArray) {
            return ;
        }

        String tplTarPath = null;
        // Takes the first listed file whose name ends with "tar", with no dot required; listFiles
        // order is not defined, so with several tar files any of them may be chosen.
        for (File file : fileArray) {
            if (file.getName().endsWith("tar")) {
                //拿到tar文件
                tplTarPath = file.getAbsolutePath();
                break;
            }
        }

        if (null == tplTarPath) {
            return ;
        }

        //解析tar文件
        ParseContext parseContext = new ParseContext();
        parseContext.packagePath = tplTarPath;

        Map<String, Resource> resourceMap = new HashMap<>();
        try {
            PackageParseUtils.fastReadTarIntoMemory(resourceMap, tplTarPath, parseContext);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Only a non-empty result replaces the stored map, so a failed or empty parse keeps the
        // resources of the previous successful update under the same key.
        if (resourceMap.size() > 0) {
            officialResourceMap.put(key, resourceMap);
        }
        Log.d("ZCacheOfficialCenter", "resource map size : " + resourceMap.size());
    }

    /**
     * A null stream yields an empty map; any exception while reading is printed and the map is
     * returned as it stands, so callers never receive null.
     */
    private static Map<String,Resource> parseTarFileWithStream(InputStream tarFileStream) {
        ParseContext parseContext = new ParseContext();
        Map<String,Resource> resourceMap = new HashMap<>();
        if (null == tarFileStream) {
            return resourceMap;
        }

        try {
            PackageParseUtils.readTarStreamIntoMemory(resourceMap, new f(tarFileStream), parseContext);
        }catch(Exception e){
            e.printStackTrace();
        }
        return resourceMap;
    }
    /**
     * Runs on every getAppxAssertResource call and extracts the bundled asset archive again each
     * time, with no check for an earlier extraction; mkdir creates only the last directory level,
     * so a missing parent makes it return without extracting.
     */
    private static void initLocalAppx(){
        Context applicationContext = TRiverUtils.getApplicationContextNullable();
        if (null == applicationContext) {
            return ;
        }

        File parentFile = FileUtils.getLocalFilePath(applicationContext, "local_APPX");
        if (parentFile.isFile()) {
            //localAppx路径是文件时直接返回
            return ;
        }
        if (!parentFile.exists() && !parentFile.mkdir()) {
            return ;
        }

        try{
            ZipUtils.unZip(applicationContext.getResources().getAssets().open("66666692.amr"),parentFile.getAbsolutePath());
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resolves the same local_APPX directory as initLocalAppx without creating it; returns null
     * only when no application context is available.
     */
    private static File getLocalAppXParentFile() {
        Context applicationContext = TRiverUtils.getApplicationContextNullable();
        if (null == applicationContext) {
            return null;
        }
        return FileUtils.getLocalFilePath(applicationContext, "local_APPX");
    }

    /**
     * Encodes body with the given charset name into an in-memory stream; Charset.forName throws
     * for an unknown or unsupported name. The headers allow any origin and mark the response as
     * not cacheable.
     */
    public static WebResourceResponse getWebRespByString(String body, String mimeType, String encoding){
        if (null == body){
            return null;
        }
        WebResourceResponse response=new WebResourceResponse(
                mimeType,
                encoding,
                new ByteArrayInputStream(body.getBytes(Charset.forName(encoding))));
        Map<String,String> map = new HashMap<>();
        map.put("Access-Control-Allow-Origin","*");
        map.put("Cache-Control","no-cache");
        response.setResponseHeaders(map);
        return response;
    }

    /**
     * Finds the tar by exact name in the extracted directory and parses the whole tar into a fresh
     * map on every call before returning one entry as text. A missing context, tar or entry gives
     * null, while an exception during lookup or reading leaves the initial empty string as the
     * result.
     */
    public static String getAppxAssertResource(String key) {
        String content = "";

        initLocalAppx();
        try {
            File parentFile = getLocalAppXParentFile();
            if (null == parentFile) {
                return null;
            }

            File[] files = parentFile.listFiles();
            File tarFile = null;
            for (File file : files) {
                if (file.getName().equals("66666692.tar")) {
                    tarFile = file;
                    break;
                }
            }

            if (null == tarFile) {
                return null;
            }

            Map<String,Resource> resourceMap = parseTarFileWithStream(new FileInputStream(tarFile));
            Resource resource = resourceMap.get(key);

            if (null == resource) {
                return null;
            }

            InputStream stream = resource.getStream();
            if (null == stream) {
                return null;
            }

            content = IOUtils.read(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;

    }

    public static String getTemplateVersion() {
        return templateVersion;
    }

    public static String getPluginVersion(String pluginId) {
        return pluginVersionMap.get(pluginId);
    }

    /**
     * pluginId must equal the third name segment used as the key during parsing; the result is
     * null until that plugin has been parsed.
     */
    public static String getPluginResource(String pluginId, String key) {
        return getStringResourceFromResourceMapByType(pluginId, key);
    }

    /**
     *
     * @param key 包含文件夹跟文件名的key,比如 tiny/vue-router-3-4f2bded2c9486f84.min.js
     * @return 文件内容，text类型
     */
    public static String getTemplatePkgResource(String key) {
        return getStringResourceFromResourceMapByType("template", key);
    }

    /**
     * type selects a map in officialResourceMap ("template", "canal" or a plugin id) and the
     * entry's bytes are decoded as UTF-8; a missing map, missing entry, null bytes or a read
     * exception each give null.
     */
    private static String getStringResourceFromResourceMapByType(String type, String key) {
        Map<String, Resource> resourceMap = officialResourceMap.get(type);
        if (null == resourceMap) {
            return null;
        }

        Resource resource = resourceMap.get(key);
        if (null != resource) {
            try {
                byte[] fileBytes = resource.getBytes();
                String fileString = null;
                if (null != fileBytes) {
                    fileString = new String(fileBytes, Charset.forName("UTF-8"));
                }
                return fileString;
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //包名按"_"分割后的第三段是插件id，比如 plugin_xxx_3000000000000500_20200326084442
    public static String getPluginId(String pluginName) {
        // For example "plugin_demo" splits into two parts and returns null, and extra segments
        // after the third are ignored.
        if (null == pluginName) {
            return null;
        }

        String[] strings = pluginName.split("_");
        if (strings.length >= 3) {
            return strings[2];
        }
        return null;
    }

    /**
     * Returns null only for a null input; otherwise a new array, possibly empty, holding the
     * original entries whose name starts with "plugin", in list order, skipping anything that is
     * not a JSON object.
     */
    public static JSONArray getPluginPkgArray(JSONArray pkgArray) {
        JSONArray returnArray = new JSONArray();
        if (null == pkgArray) {
            return null;
        }

        for (Object o : pkgArray) {
            if (o instanceof JSONObject) {
                JSONObject pkgJSONObject = (JSONObject) o;
                String pkgName = pkgJSONObject.getString("name");
                if (isPluginPkg(pkgName)) {
                    returnArray.add(o);
                }
            }
        }
        return returnArray;
    }

    /**
     * 获取templatePkg信息，只返回第一个
     */
    public static JSONObject getTemplatePkgInfo(JSONArray pkgArray) {
        if (null == pkgArray) {
            return null;
        }

        for (Object o : pkgArray) {
            if (o instanceof JSONObject) {
                JSONObject pkgJSONObject = (JSONObject) o;
                String pkgName = pkgJSONObject.getString("name");
                if (isTemplatePkg(pkgName)) {
                    return pkgJSONObject;
                }
            }
        }
        return null;
    }

    /**
     * The prefix check is case-sensitive and accepts any name beginning with "plugin", such as the
     * fixed canal package name.
     */
    public static boolean isPluginPkg(String pkgName) {
        if (null == pkgName) {
            return false;
        }
        return pkgName.startsWith("plugin");
    }
    /**
     * Same case-sensitive prefix rule as isPluginPkg, so getTemplatePkgInfo treats any name
     * starting with "template" as a template package.
     */
    public static boolean isTemplatePkg(String pkgName) {
        if (null == pkgName) {
            return false;
        }
        return pkgName.startsWith("template");
    }

    /**
     * Gets the application context from RVEnvironmentService and delegates to the two-argument
     * overload; returns null when the service is not available.
     */
    public static String readAssert(String file) {
        RVEnvironmentService service = RVProxy.get(RVEnvironmentService.class);
        if (service == null) {
            return null;
        }
        return readAssert(file, service.getApplicationContext());
    }

    public static String readAssert(String file, Context context) {
        String content = null;
        if (null == context) {
            return null;
        }
        try {
            // Reads the whole asset as text; a missing asset or read error is printed and the
            // method returns null.
            content = IOUtils.read(context.getAssets().open(file));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Resources of this package are stored under the key "canal" rather than under the plugin id
     * its name would yield.
     */
    private static final String CANAL_PKG_NAME = "plugin_taobao_3000000005260194";



    /**
     * Updates the package and parses its tar into officialResourceMap; unlike template and plugin
     * updates, no version is recorded and no configuration comparison is made.
     */
    public synchronized static void updateCanalPackage() {
        String canalPkgPath = updateSepecficNamePackage(CANAL_PKG_NAME);
        parsePkgResource("canal", canalPkgPath);
    }

    public static String getCanalResource(String key) {
        return getStringResourceFromResourceMapByType("canal", key);
    }

    /**
     * 更新指定名称的包，并返回包的本地路径
     */
    private static String updateSepecficNamePackage(String name) {
        // Requests the update before asking for the local directory; an empty returned path is
        // treated by parsePkgResource as nothing to parse.
        RVProxy.get(IZCacheProxy.class).updatePackRemote(name, null, 6);
        return RVProxy.get(IZCacheProxy.class).getMiniAppFilePath(name, null);
    }


}
