// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the registry of extensions by point.
package com.alibaba.ariver.kernel.api.extension;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.api.extension.registry.ExtensionMetaInfo;
import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.api.node.NodeAware;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Holds the extensions the manifests register ({@link ExtensionMetaInfo}: a class name for a list
 * of point names, optionally scoped to a node type) and the ones registered on a node at run time.
 * Instances are created by class name on first use: one for an unscoped extension, one per scope
 * node for a scoped one (and one per node for an unscoped {@link NodeAware}). A class that can't be
 * loaded or built is logged once and skipped.
 */
public class ExtensionManager {

    private static final String TAG = "AriverKernel:ExtensionManager";
    private static final ExtensionManager sInstance = new ExtensionManager();

    private final Map<String, List<ExtensionMetaInfo>> mMetaByPoint = new LinkedHashMap<>();
    private final Map<String, Object> mGlobal = new HashMap<>();
    private final Map<Node, Map<String, Object>> mScoped = new WeakHashMap<>();
    private final Map<Node, Map<String, List<Extension>>> mByNode = new WeakHashMap<>();
    private final Set<String> mBroken = new HashSet<>();
    private final Map<String, Class<?>> mClasses = new HashMap<>();

    public static ExtensionManager getInstance() {
        return sInstance;
    }

    public synchronized void registerExtension(ExtensionMetaInfo info) {
        if (info == null || info.extensionClass == null) {
            return;
        }
        for (String point : info.filter) {
            List<ExtensionMetaInfo> list = mMetaByPoint.get(point);
            if (list == null) {
                list = new ArrayList<>();
                mMetaByPoint.put(point, list);
            }
            boolean duplicate = false;
            for (ExtensionMetaInfo old : list) {
                if (old.extensionClass.equals(info.extensionClass) && old.scope == info.scope) {
                    duplicate = true;
                    break;
                }
            }
            if (!duplicate) {
                list.add(info);
            }
        }
    }

    /** Adds an extension instance for a point on one node (and the nodes below it). */
    public synchronized void registerExtensionByPoint(Node node, Class<?> point, Extension extension) {
        if (node == null || point == null || extension == null) {
            return;
        }
        Map<String, List<Extension>> byPoint = mByNode.get(node);
        if (byPoint == null) {
            byPoint = new HashMap<>();
            mByNode.put(node, byPoint);
        }
        List<Extension> list = byPoint.get(point.getName());
        if (list == null) {
            list = new ArrayList<>();
            byPoint.put(point.getName(), list);
        }
        if (!list.contains(extension)) {
            list.add(extension);
        }
    }

    /** The extension objects serving {@code point} for {@code node} (null node: unscoped ones only), in registration order. */
    synchronized List<Object> findExtensions(Class<?> point, Node node) {
        List<Object> result = new ArrayList<>();
        String pointName = point.getName();
        for (Node n : lineage(node)) {
            Map<String, List<Extension>> byPoint = mByNode.get(n);
            if (byPoint != null && byPoint.get(pointName) != null) {
                result.addAll(byPoint.get(pointName));
            }
        }
        List<ExtensionMetaInfo> metas = mMetaByPoint.get(pointName);
        if (metas == null) {
            return result;
        }
        for (ExtensionMetaInfo meta : metas) {
            Object ext = obtain(meta, node);
            if (ext != null && point.isInstance(ext) && !result.contains(ext)) {
                result.add(ext);
            }
        }
        return result;
    }

    /** Drops the instances built for {@code node} that serve {@code point}, so the next call builds them again. */
    synchronized void invalidate(Node node, Class<?> point) {
        if (node == null) {
            return;
        }
        List<ExtensionMetaInfo> metas = point == null ? null : mMetaByPoint.get(point.getName());
        for (Node n : lineage(node)) {
            Map<String, Object> instances = mScoped.get(n);
            if (instances == null) {
                continue;
            }
            if (metas == null) {
                instances.clear();
            } else {
                for (ExtensionMetaInfo meta : metas) {
                    instances.remove(meta.extensionClass);
                }
            }
        }
    }

    /** The node itself or its nearest ancestor that is an instance of {@code type}; null if none. */
    public static Node findNode(Node node, Class<?> type) {
        if (type == null) {
            return node;
        }
        for (Node n : lineage(node)) {
            if (type.isInstance(n)) {
                return n;
            }
        }
        return null;
    }

    /** The node and the nodes above it (a page, then its app). */
    private static List<Node> lineage(Node node) {
        List<Node> result = new ArrayList<>(2);
        Node n = node;
        while (n != null && result.size() < 32 && !result.contains(n)) {
            result.add(n);
            Node parent = n.getParentNode();
            if (parent == null && n instanceof Page) {
                App app = ((Page) n).getApp();
                if (app instanceof Node) {
                    parent = (Node) app;
                }
            }
            n = parent;
        }
        return result;
    }
    private Object obtain(ExtensionMetaInfo meta, Node node) {
        Class<?> clazz = load(meta.extensionClass);
        if (clazz == null) {
            return null;
        }
        Node key = null;
        if (meta.scope != null) {
            key = findNode(node, meta.scope);
            if (key == null) {
                return null;
            }
        } else if (node != null && NodeAware.class.isAssignableFrom(clazz)) {
            // an unscoped extension that wants its node gets one instance per node
            key = node;
        }
        Map<String, Object> instances = mGlobal;
        if (key != null) {
            instances = mScoped.get(key);
            if (instances == null) {
                instances = new HashMap<>();
                mScoped.put(key, instances);
            }
        }
        Object ext = instances.get(meta.extensionClass);
        if (ext != null) {
            return ext;
        }
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            ext = constructor.newInstance();
        } catch (Throwable t) {
            mBroken.add(meta.extensionClass);
            RVLogger.w(TAG, "can't create extension " + meta.extensionClass + ": " + t);
            return null;
        }
        if (key != null && ext instanceof NodeAware) {
            bindNode((NodeAware<?>) ext, key);
        }
        instances.put(meta.extensionClass, ext);
        if (ext instanceof Extension) {
            try {
                ((Extension) ext).onInitialized();
            } catch (Throwable t) {
                RVLogger.e(TAG, "onInitialized of " + meta.extensionClass + " failed", t);
            }
        }
        return ext;
    }

    private Class<?> load(String className) {
        if (mBroken.contains(className)) {
            return null;
        }
        Class<?> clazz = mClasses.get(className);
        if (clazz == null) {
            try {
                clazz = Class.forName(className, true, ExtensionManager.class.getClassLoader());
                mClasses.put(className, clazz);
            } catch (Throwable t) {
                mBroken.add(className);
                RVLogger.w(TAG, "can't load extension " + className + ": " + t);
                return null;
            }
        }
        return clazz;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void bindNode(NodeAware aware, Node node) {
        Node target = node;
        try {
            Class<?> type = aware.getNodeType();
            Node found = findNode(node, type);
            if (found != null) {
                target = found;
            }
        } catch (Throwable t) {
            RVLogger.w(TAG, "getNodeType failed", t);
        }
        aware.setNode(new WeakReference(target));
    }
}
