// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the JS-to-native bridge, dispatching an API call by name to the registered bridge extension.
package com.alibaba.ariver.engine.api.bridge;

import android.app.Activity;
import android.content.Context;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.PageContext;
import com.alibaba.ariver.engine.api.Render;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.engine.api.bridge.model.SendToRenderCallback;
import com.alibaba.ariver.engine.api.security.BridgeAccessPoint;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.Extension;
import com.alibaba.ariver.kernel.api.extension.ExtensionManager;
import com.alibaba.ariver.kernel.api.extension.ExtensionPoint;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeDSL;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.ExecutorUtils;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The registry of bridge extensions (filled by RVInitializer from the manifests) and the dispatch
 * of a call: {@link #dispatch(Node, String, JSONObject, BridgeCallback)} finds the extension method
 * serving the API (its @ActionFilter name, or a BridgeDSL alias "namespace.name"), binds its
 * parameters from the params and the calling node, runs it on the executor its @ThreadType names
 * and, with @AutoCallback, sends its return value to the callback. An unknown API answers
 * {@link BridgeResponse#NOT_FOUND}; a refused one {@link BridgeResponse#FORBIDDEN_ERROR}; a missing
 * required param {@link BridgeResponse#INVALID_PARAM}; a method that throws
 * {@link BridgeResponse#UNKNOWN_ERROR}.
 */
public class NativeBridge {

    private static final String TAG = "AriverKernel:NativeBridge";
    private static final NativeBridge sInstance = new NativeBridge();

    private static final class Entry {
        final String className;
        Class<?> clazz;
        final Class<?> scope;
        final List<String> declaredApis;
        Map<String, Method> methods;
        boolean broken;

        Entry(String className, Class<?> clazz, Class<?> scope, List<String> declaredApis) {
            this.className = className;
            this.clazz = clazz;
            this.scope = scope;
            this.declaredApis = declaredApis;
        }
    }

    private final List<Entry> mEntries = new ArrayList<>();
    private final Map<String, Entry> mApis = new HashMap<>();
    private final Map<String, String> mAliases = new HashMap<>();
    private final Map<Entry, Object> mGlobal = new HashMap<>();
    private final Map<Node, Map<Entry, Object>> mScoped = new WeakHashMap<>();

    public static NativeBridge getInstance() {
        return sInstance;
    }

    /**
     * Registers a bridge extension. With its class, its @ActionFilter methods are read now; by
     * name, the class is loaded at its first call (apiNames, when given, say which APIs it serves;
     * when null, it is looked at when an API is not found elsewhere).
     */
    public synchronized void register(String className, Class<?> clazz, Class<?> scope, List<String> apiNames,
                                      List<BridgeDSL> dsls) {
        if (className == null && clazz == null) {
            return;
        }
        Entry entry = new Entry(clazz != null ? clazz.getName() : className, clazz, scope, apiNames);
        mEntries.add(entry);
        if (clazz != null) {
            scan(entry);
        } else if (apiNames != null) {
            for (String api : apiNames) {
                if (!mApis.containsKey(api)) {
                    mApis.put(api, entry);
                }
            }
        }
        if (dsls != null) {
            for (BridgeDSL dsl : dsls) {
                mAliases.put(dsl.getFullName(), dsl.getApiName());
            }
        }
    }

    public void dispatch(Node node, String api, JSONObject params, BridgeCallback callback) {
        dispatch(null, node, api, params, callback);
    }

    /**
     * @param apiContext the context bound to @BindingApiContext; null builds one from the node.
     */
    public void dispatch(ApiContext apiContext, final Node node, String api, JSONObject params,
                         final BridgeCallback callback) {
        final BridgeCallback cb = callback != null ? callback : new LogCallback(api);
        final JSONObject request = params != null ? params : new JSONObject();
        final String name = resolveName(api);
        final Entry entry;
        final Method method;
        final Object extension;
        synchronized (this) {
            entry = findEntry(name);
            method = entry == null ? null : method(entry, name);
            extension = method == null ? null : instance(entry, node);
        }
        if (method == null || extension == null) {
            RVLogger.w(TAG, "no bridge extension for " + api);
            cb.sendBridgeResponse(BridgeResponse.NOT_FOUND);
            return;
        }
        BridgeAccessPoint access = ExtensionPoint.as(BridgeAccessPoint.class).node(node).nullable().create();
        if (access != null && !access.canAccess(node, name)) {
            cb.sendBridgeResponse(BridgeResponse.FORBIDDEN_ERROR);
            return;
        }
        final ApiContext context = apiContext != null ? apiContext : new NodeApiContext(node, request);
        final Object[] args;
        try {
            args = bind(method, node, request, cb, context);
        } catch (IllegalArgumentException e) {
            RVLogger.w(TAG, api + ": " + e.getMessage());
            cb.sendBridgeResponse(BridgeResponse.INVALID_PARAM);
            return;
        }
        Runnable call = new Runnable() {
            @Override
            public void run() {
                invoke(extension, method, args, cb);
            }
        };
        ThreadType threadType = method.getAnnotation(ThreadType.class);
        if (threadType == null) {
            threadType = extension.getClass().getAnnotation(ThreadType.class);
        }
        ExecutorType type = threadType == null ? ExecutorType.SYNC : threadType.value();
        if (type == ExecutorType.SYNC) {
            call.run();
        } else if (type == ExecutorType.UI) {
            ExecutorUtils.runOnMain(call);
        } else {
            ExecutorUtils.execute(type, call);
        }
    }

    private static void invoke(Object extension, Method method, Object[] args, BridgeCallback cb) {
        Object result;
        try {
            result = method.invoke(extension, args);
        } catch (InvocationTargetException e) {
            RVLogger.e(TAG, method.getName() + " failed", e.getTargetException());
            cb.sendBridgeResponse(BridgeResponse.UNKNOWN_ERROR);
            return;
        } catch (Throwable t) {
            RVLogger.e(TAG, method.getName() + " can't be called", t);
            cb.sendBridgeResponse(BridgeResponse.UNKNOWN_ERROR);
            return;
        }
        if (result == null || method.getAnnotation(AutoCallback.class) == null) {
            return;
        }
        if (result instanceof BridgeResponse) {
            cb.sendBridgeResponse((BridgeResponse) result);
        } else if (result instanceof JSONObject) {
            cb.sendJSONResponse((JSONObject) result);
        } else if (result instanceof Map) {
            cb.sendJSONResponse(new JSONObject(toStringKeyMap((Map<?, ?>) result)));
        } else {
            cb.sendBridgeResponse(BridgeResponse.newValue("data", result));
        }
    }

    private String resolveName(String api) {
        if (api == null) {
            return null;
        }
        synchronized (this) {
            String alias = mAliases.get(api);
            return alias != null ? alias : api;
        }
    }

    private Entry findEntry(String name) {
        if (name == null) {
            return null;
        }
        Entry entry = mApis.get(name);
        if (entry != null) {
            return entry;
        }
        // classes registered by name without an API list are read now
        for (Entry candidate : mEntries) {
            if (candidate.methods == null && candidate.declaredApis == null && !candidate.broken) {
                scan(candidate);
            }
        }
        return mApis.get(name);
    }

    private Method method(Entry entry, String name) {
        if (entry.methods == null && !entry.broken) {
            scan(entry);
        }
        return entry.methods == null ? null : entry.methods.get(name);
    }

    private void scan(Entry entry) {
        Class<?> clazz = entry.clazz;
        if (clazz == null) {
            try {
                clazz = Class.forName(entry.className, true, NativeBridge.class.getClassLoader());
                entry.clazz = clazz;
            } catch (Throwable t) {
                entry.broken = true;
                RVLogger.w(TAG, "can't load bridge extension " + entry.className + ": " + t);
                return;
            }
        }
        Map<String, Method> methods = new LinkedHashMap<>();
        for (Method m : clazz.getMethods()) {
            ActionFilter filter = m.getAnnotation(ActionFilter.class);
            if (filter == null) {
                continue;
            }
            String api = filter.value().length() > 0 ? filter.value() : m.getName();
            if (entry.declaredApis != null && !entry.declaredApis.contains(api)) {
                continue;
            }
            if (!methods.containsKey(api)) {
                m.setAccessible(true);
                methods.put(api, m);
            }
        }
        entry.methods = methods;
        for (String api : methods.keySet()) {
            if (!mApis.containsKey(api)) {
                mApis.put(api, entry);
            }
        }
    }

    private Object instance(Entry entry, Node node) {
        Node key = entry.scope == null ? null : ExtensionManager.findNode(node, entry.scope);
        Map<Entry, Object> instances = mGlobal;
        if (key != null) {
            instances = mScoped.get(key);
            if (instances == null) {
                instances = new HashMap<>();
                mScoped.put(key, instances);
            }
        }
        Object extension = instances.get(entry);
        if (extension != null) {
            return extension;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = entry.clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            extension = constructor.newInstance();
        } catch (Throwable t) {
            entry.broken = true;
            RVLogger.w(TAG, "can't create bridge extension " + entry.className + ": " + t);
            return null;
        }
        if (extension instanceof Extension) {
            try {
                ((Extension) extension).onInitialized();
            } catch (Throwable t) {
                RVLogger.e(TAG, "onInitialized of " + entry.className + " failed", t);
            }
        }
        instances.put(entry, extension);
        return extension;
    }

    private static Object[] bind(Method method, Node node, JSONObject request, BridgeCallback cb, ApiContext context) {
        Class<?>[] types = method.getParameterTypes();
        Type[] genericTypes = method.getGenericParameterTypes();
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> type = types[i];
            Annotation binding = null;
            for (Annotation a : annotations[i]) {
                if (a instanceof BindingParam || a instanceof BindingNode || a instanceof BindingCallback
                        || a instanceof BindingApiContext || a instanceof BindingRequest) {
                    binding = a;
                    break;
                }
            }
            if (binding instanceof BindingParam) {
                args[i] = bindParam((BindingParam) binding, type, genericTypes[i], request);
            } else if (binding instanceof BindingNode) {
                args[i] = ExtensionManager.findNode(node, ((BindingNode) binding).value());
            } else if (binding instanceof BindingCallback) {
                args[i] = cb;
            } else if (binding instanceof BindingApiContext) {
                args[i] = context;
            } else if (binding instanceof BindingRequest) {
                args[i] = convert(request, type, genericTypes[i]);
            } else if (BridgeCallback.class.isAssignableFrom(type)) {
                args[i] = cb;
            } else if (ApiContext.class.isAssignableFrom(type)) {
                args[i] = context;
            } else if (Node.class.isAssignableFrom(type) || App.class.isAssignableFrom(type)
                    || Page.class.isAssignableFrom(type)) {
                args[i] = ExtensionManager.findNode(node, type);
            } else if (JSONObject.class == type) {
                args[i] = request;
            } else {
                args[i] = RVProxy.zeroOf(type);
            }
        }
        return args;
    }

    private static Object bindParam(BindingParam param, Class<?> type, Type genericType, JSONObject request) {
        String key = param.value().length() > 0 ? param.value() : param.name();
        Object value = request.get(key);
        if (value == null) {
            if (param.required()) {
                throw new IllegalArgumentException("missing required param " + key);
            }
            if (type == String.class) {
                return param.stringDefault().length() > 0 ? param.stringDefault() : null;
            }
            if (type == boolean.class) {
                return param.booleanDefault();
            }
            if (type == int.class || type == short.class || type == byte.class) {
                return TypeUtils.cast(param.intDefault(), type, ParserConfig.getGlobalInstance());
            }
            if (type == long.class) {
                return param.longDefault();
            }
            if (type == double.class) {
                return param.doubleDefault();
            }
            if (type == float.class) {
                return (float) param.doubleDefault();
            }
            return RVProxy.zeroOf(type);
        }
        try {
            Object converted = convert(value, type, genericType);
            return converted == null ? RVProxy.zeroOf(type) : converted;
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("param " + key + " is not a " + type.getSimpleName());
        }
    }

    private static Object convert(Object value, Class<?> type, Type genericType) {
        if (value == null) {
            return null;
        }
        if (type == Object.class || type.isInstance(value) && !(value instanceof Map && type == Map.class)) {
            return value;
        }
        if (type == String.class) {
            return value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value);
        }
        if (type == JSONObject.class) {
            if (value instanceof Map) {
                return new JSONObject(toStringKeyMap((Map<?, ?>) value));
            }
            return JSON.parseObject(String.valueOf(value));
        }
        if (type == JSONArray.class) {
            if (value instanceof Collection) {
                return new JSONArray(new ArrayList<Object>((Collection<?>) value));
            }
            return JSON.parseArray(String.valueOf(value));
        }
        if (type == String[].class) {
            if (value instanceof Collection) {
                List<String> list = new ArrayList<>();
                for (Object o : (Collection<?>) value) {
                    list.add(o == null ? null : String.valueOf(o));
                }
                return list.toArray(new String[0]);
            }
            if (value instanceof String && ((String) value).trim().startsWith("[")) {
                return convert(JSON.parseArray((String) value), type, genericType);
            }
            return new String[]{String.valueOf(value)};
        }
        if (type == org.json.JSONObject.class) {
            try {
                return new org.json.JSONObject(value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (type == org.json.JSONArray.class) {
            try {
                return new org.json.JSONArray(value instanceof JSON ? ((JSON) value).toJSONString() : String.valueOf(value));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        if (type == Map.class && value instanceof Map) {
            boolean stringValues = false;
            if (genericType instanceof ParameterizedType) {
                Type[] typeArgs = ((ParameterizedType) genericType).getActualTypeArguments();
                stringValues = typeArgs.length == 2 && typeArgs[1] == String.class;
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = e.getValue();
                if (stringValues && v != null && !(v instanceof String)) {
                    v = v instanceof JSON ? ((JSON) v).toJSONString() : String.valueOf(v);
                }
                map.put(String.valueOf(e.getKey()), v);
            }
            return map;
        }
        if ((type == boolean.class || type == Boolean.class) && value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return TypeUtils.cast(value, type, ParserConfig.getGlobalInstance());
    }

    private static Map<String, Object> toStringKeyMap(Map<?, ?> map) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> e : map.entrySet()) {
            result.put(String.valueOf(e.getKey()), e.getValue());
        }
        return result;
    }

    /** Logs the answers of a call made without a callback. */
    private static final class LogCallback implements BridgeCallback {
        private final String api;

        LogCallback(String api) {
            this.api = api;
        }

        @Override
        public void sendBridgeResponse(BridgeResponse response) {
            RVLogger.d(TAG, api + " answered " + response);
        }

        @Override
        public void sendJSONResponse(JSONObject response) {
            RVLogger.d(TAG, api + " answered " + response);
        }

        @Override
        public void sendJSONResponse(JSONObject response, boolean keepCallback) {
            RVLogger.d(TAG, api + " answered " + response);
        }
    }

    /** The ApiContext of a call, read from the calling node (a page or an app). */
    private static final class NodeApiContext implements ApiContext {
        private final Node node;
        private final String pluginId;

        NodeApiContext(Node node, JSONObject request) {
            this.node = node;
            Object plugin = request.get("__pluginId");
            this.pluginId = plugin == null ? null : String.valueOf(plugin);
        }

        private Page page() {
            if (node instanceof Page) {
                return (Page) node;
            }
            if (node instanceof App) {
                return ((App) node).getActivePage();
            }
            return null;
        }

        private App app() {
            if (node instanceof App) {
                return (App) node;
            }
            Page page = page();
            return page == null ? null : page.getApp();
        }

        @Override
        public Activity getActivity() {
            Page page = page();
            if (page != null) {
                PageContext pageContext = page.getPageContext();
                if (pageContext != null && pageContext.getActivity() != null) {
                    return pageContext.getActivity();
                }
                Render render = page.getRender();
                if (render != null && render.getActivity() != null) {
                    return render.getActivity();
                }
            }
            App app = app();
            if (app != null && app.getAppContext() != null && app.getAppContext().getContext() instanceof Activity) {
                return (Activity) app.getAppContext().getContext();
            }
            return null;
        }

        /** The app's own context (its screen) when it has one, as DefaultApiContext gives, else the application. */
        @Override
        public Context getAppContext() {
            App app = app();
            if (app != null && app.getAppContext() != null && app.getAppContext().getContext() != null) {
                return app.getAppContext().getContext();
            }
            Context context = RVProxy.get(RVEnvironmentService.class).getApplicationContext();
            if (context == null) {
                Activity activity = getActivity();
                return activity == null ? null : activity.getApplicationContext();
            }
            return context;
        }

        @Override
        public String getAppId() {
            App app = app();
            return app == null ? null : app.getAppId();
        }

        @Override
        public String getPluginId() {
            return pluginId;
        }

        @Override
        public String getContextId() {
            return pluginId == null ? "app" : pluginId;
        }

        @Override
        public Render getRender() {
            Page page = page();
            return page == null ? null : page.getRender();
        }

        @Override
        public void sendEvent(String event, JSONObject data, SendToRenderCallback callback) {
            Render render = getRender();
            RenderBridge bridge = render == null ? null : render.getRenderBridge();
            if (bridge == null) {
                RVLogger.w(TAG, "event " + event + " has no render to go to");
                return;
            }
            bridge.sendToRender(event, data, callback);
        }
    }
}
