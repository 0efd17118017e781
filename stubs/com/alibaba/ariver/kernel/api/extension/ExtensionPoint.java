// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: calls the extensions registered for a point.
package com.alibaba.ariver.kernel.api.extension;

import com.alibaba.ariver.kernel.api.node.Node;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code ExtensionPoint.as(Point.class).node(node).create()} answers an object of the point
 * interface. Each call on it goes to every extension registered for the point (those of the node
 * and its ancestors included); a void method reaches them all, any other method answers the first
 * non-null result, or null/0/false when no extension answers. With no extension registered, an
 * implementation registered in RVProxy for the point interface serves the call.
 * {@link #nullable()} makes {@link #create()} answer null when nothing serves the point.
 */
public class ExtensionPoint<T> {

    private static final String TAG = "AriverKernel:ExtensionPoint";

    private final Class<T> mPoint;
    private Node mNode;
    private boolean mNullable;

    private ExtensionPoint(Class<T> point) {
        mPoint = point;
    }

    public static <T> ExtensionPoint<T> as(Class<T> point) {
        return new ExtensionPoint<>(point);
    }

    public ExtensionPoint<T> node(Node node) {
        mNode = node;
        return this;
    }

    public ExtensionPoint<T> nullable() {
        mNullable = true;
        return this;
    }

    public static void invalidateExtensionCache(Node node, Class<?> point) {
        ExtensionManager.getInstance().invalidate(node, point);
    }

    @SuppressWarnings("unchecked")
    public T create() {
        if (mPoint == null || !mPoint.isInterface()) {
            return null;
        }
        if (mNullable && targets().isEmpty()) {
            return null;
        }
        final Node node = mNode;
        return (T) java.lang.reflect.Proxy.newProxyInstance(mPoint.getClassLoader(), new Class<?>[]{mPoint},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
                        if (method.getDeclaringClass() == Object.class) {
                            return RVProxy.defaultAnswer(self, method, args);
                        }
                        return dispatch(node, method, args);
                    }
                });
    }

    private List<Object> targets() {
        List<Object> extensions = ExtensionManager.getInstance().findExtensions(mPoint, mNode);
        if (extensions.isEmpty()) {
            Object registered = RVProxy.get(mPoint, true);
            if (registered != null) {
                extensions = new ArrayList<>();
                extensions.add(registered);
            }
        }
        return extensions;
    }

    private Object dispatch(Node node, Method method, Object[] args) {
        boolean isVoid = method.getReturnType() == void.class;
        Object result = null;
        for (Object extension : targets()) {
            if (!method.getDeclaringClass().isInstance(extension)) {
                continue;
            }
            try {
                method.setAccessible(true);
                Object value = method.invoke(extension, args);
                if (!isVoid && value != null) {
                    result = value;
                    break;
                }
            } catch (InvocationTargetException e) {
                RVLogger.e(TAG, mPoint.getName() + "." + method.getName() + " failed in "
                        + extension.getClass().getName(), e.getTargetException());
            } catch (Throwable t) {
                RVLogger.e(TAG, mPoint.getName() + "." + method.getName() + " can't be called on "
                        + extension.getClass().getName(), t);
            }
        }
        if (result == null) {
            return RVProxy.zeroOf(method.getReturnType());
        }
        return result;
    }
}
