// Stand-in for the Weex engine (org.apache.weex): a page instance; with no JS engine it checks the bundle exists,
// calls module methods by name as the JS bundle would, and builds registered components with their props.
package org.apache.weex;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;

import org.apache.weex.annotation.JSMethod;
import org.apache.weex.common.WXErrorCode;
import org.apache.weex.common.WXModule;
import org.apache.weex.common.WXRenderStrategy;
import org.apache.weex.dom.CSSShorthand;
import org.apache.weex.ui.action.BasicComponentData;
import org.apache.weex.ui.component.NestedContainer;
import org.apache.weex.ui.component.WXComponent;
import org.apache.weex.ui.component.WXComponentProp;
import org.apache.weex.ui.component.WXVContainer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

public class WXSDKInstance {
    private static final AtomicInteger sNextId = new AtomicInteger(1);
    private static final Map<String, WXSDKInstance> sInstances = new ConcurrentHashMap<>();

    private final Context mContext;
    private final String mInstanceId = String.valueOf(sNextId.getAndIncrement());
    private final Map<String, WXComponent> mComponents = new ConcurrentHashMap<>();
    private final Map<String, WXModule> mModules = new HashMap<>();
    private int mNextRef = 1;
    private IWXRenderListener mRenderListener;
    private NestedInstanceInterceptor mNestedInstanceInterceptor;

    public WXSDKInstance(Context context) {
        mContext = context;
        sInstances.put(mInstanceId, this);
    }

    public static WXSDKInstance findInstance(String instanceId) {
        return instanceId == null ? null : sInstances.get(instanceId);
    }

    public Context getContext() {
        return mContext;
    }

    public String getInstanceId() {
        return mInstanceId;
    }

    public void registerRenderListener(IWXRenderListener listener) {
        mRenderListener = listener;
    }

    /**
     * Stored only and never called here, whereas Weex calls it when an embed creates a nested
     * instance.
     */
    public void setNestedInstanceInterceptor(NestedInstanceInterceptor interceptor) {
        mNestedInstanceInterceptor = interceptor;
    }

    /**
     * Renders on the main looper: a bundle found (file:// path, or file://assets/... in the app's assets) gives
     * onViewCreated with an empty root view, then onRenderSuccess; a missing or empty one gives onException.
     */
    public void renderByUrl(String pageName, String url, Map<String, Object> options, String jsonInitData, WXRenderStrategy flag) {
        // pageName, options, jsonInitData and flag are ignored and no JS runs; unlike Weex, http
        // and https URLs always fail, as only file URLs are checked.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mRenderListener == null) {
                return;
            }
            if (bundleLength(url) <= 0) {
                WXErrorCode code = WXErrorCode.WX_DEGRAD_ERR_NETWORK_CHECK_CONTENT_LENGTH_FAILED;
                mRenderListener.onException(this, code.getErrorCode(), "bundle not found: " + url);
                return;
            }
            FrameLayout root = new FrameLayout(mContext);
            mRenderListener.onViewCreated(this, root);
            // The root has not been laid out, so width and height are 0, where Weex reports the
            // rendered size.
            mRenderListener.onRenderSuccess(this, root.getWidth(), root.getHeight());
        });
    }

    private long bundleLength(String url) {
        if (url == null) {
            return 0;
        }
        Uri uri = Uri.parse(url);
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            return 0;
        }
        if ("assets".equals(uri.getHost())) {
            try (InputStream in = mContext.getAssets().open(uri.getPath().substring(1))) {
                return in.read() < 0 ? 0 : 1;
            } catch (Exception e) {
                return 0;
            }
        }
        return new File(uri.getPath()).length();
    }

    /** What the JS bundle does with weex.requireModule(module)[method](args...): the module is made once per instance. */
    public Object callModuleMethod(String module, String method, Object... args) {
        return onMain(() -> {
            WXModule target = mModules.get(module);
            if (target == null) {
                Class<? extends WXModule> moduleClass = WXSDKEngine.getModuleClass(module);
                if (moduleClass == null) {
                    throw new IllegalArgumentException("module not registered: " + module);
                }
                target = moduleClass.getDeclaredConstructor().newInstance();
                target.mWXSDKInstance = this;
                mModules.put(module, target);
            }
            for (Method m : target.getClass().getMethods()) {
                // Matched by Java method name only: this JSMethod has none of Weex's alias or
                // uiThread attributes, and every call runs on the main thread.
                if (m.getName().equals(method) && m.isAnnotationPresent(JSMethod.class)) {
                    return invoke(target, m, args);
                }
            }
            throw new IllegalArgumentException("no @JSMethod " + module + "." + method);
        });
    }

    /** Builds a registered component as a tag in the bundle would, then applies its attrs and styles to the @WXComponentProp setters; paddingTop etc. fill its padding. */
    public WXComponent createComponent(String type, Map<String, Object> attrs, Map<String, Object> styles) {
        return onMain(() -> {
            Class<? extends WXComponent> componentClass = WXSDKEngine.getComponentClass(type);
            if (componentClass == null) {
                throw new IllegalArgumentException("component not registered: " + type);
            }
            BasicComponentData data = new BasicComponentData(String.valueOf(mNextRef++), type);
            if (attrs != null) {
                data.getAttrs().putAll(attrs);
            }
            if (styles != null) {
                data.getStyles().putAll(styles);
            }
            for (CSSShorthand.EDGE edge : CSSShorthand.EDGE.values()) {
                String name = edge.name();
                Object padding = data.getStyles().get("padding" + name.charAt(0) + name.substring(1).toLowerCase());
                if (padding != null) {
                    // The number is taken as is, so "20px" gives 20, while Weex scales px values
                    // by the screen width over its 750 viewport.
                    data.getPadding().set(edge, Float.parseFloat(padding.toString().replaceAll("[^0-9.\\-]", "")));
                }
            }
            WXComponent component = componentClass.getConstructor(WXSDKInstance.class, WXVContainer.class, BasicComponentData.class)
                    .newInstance(this, null, data);
            component.createView();
            Map<String, Object> props = new HashMap<>(data.getStyles());
            props.putAll(data.getAttrs());
            for (Method m : componentClass.getMethods()) {
                WXComponentProp prop = m.getAnnotation(WXComponentProp.class);
                if (prop != null && props.containsKey(prop.name())) {
                    invoke(component, m, props.get(prop.name()));
                }
            }
            return component;
        });
    }

    public WXComponent getComponent(String ref) {
        return ref == null ? null : mComponents.get(ref);
    }

    public void addComponent(String ref, WXComponent component) {
        mComponents.put(ref, component);
    }

    private static Object invoke(Object target, Method m, Object... args) throws Exception {
        Class<?>[] types = m.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Object arg = args != null && i < args.length ? args[i] : null;
            if (arg instanceof String && types[i] != String.class && types[i] != Object.class
                    && ((String) arg).trim().matches("(?s)[\\[{].*")) {
                arg = JSON.parse((String) arg);
            }
            values[i] = arg == null || types[i].isInstance(arg) ? arg
                    : TypeUtils.cast(arg, m.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
        }
        try {
            return m.invoke(target, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    private static <T> T onMain(Callable<T> task) {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return task.call();
            }
            FutureTask<T> future = new FutureTask<>(task);
            new Handler(Looper.getMainLooper()).post(future);
            return future.get();
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * These lifecycle hooks and onActivityResult do nothing here, unlike Weex, which forwards them
     * to the instance's modules and components.
     */
    public void onActivityCreate() {
    }

    public void onActivityStart() {
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    /**
     * Only unregisters the instance, and its modules and components get no destroy call, unlike in
     * Weex.
     */
    public void onActivityDestroy() {
        sInstances.remove(mInstanceId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public interface NestedInstanceInterceptor {
        void onCreateNestInstance(WXSDKInstance instance, NestedContainer container);
    }
}
