// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the registry of proxy implementations.
package com.alibaba.ariver.kernel.common;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps an interface to its implementation. {@link #get(Class)} answers, in order: the registered
 * instance, the registered lazy getter (resolved once, on first get), the class named by the
 * interface's {@link DefaultImpl}, and for an interface nobody serves a no-op proxy whose methods
 * answer null, 0 or false.
 */
public final class RVProxy {

    /** Builds the implementation when it is first asked for. */
    public interface LazyGetter<T> {
        T get();
    }

    /** Receives the kernel's initialisation messages. */
    public interface Printer {
        void print(String msg);
    }

    private static final Map<Class<?>, Object> sInstances = new ConcurrentHashMap<>();
    private static final Map<Class<?>, LazyGetter<?>> sLazyGetters = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Object> sNoOps = new ConcurrentHashMap<>();
    private static volatile Printer sPrinter;

    private RVProxy() {
    }

    public static <T> void set(Class<T> clazz, T impl) {
        if (clazz == null) {
            return;
        }
        if (impl == null) {
            sInstances.remove(clazz);
        } else {
            sInstances.put(clazz, impl);
        }
        sLazyGetters.remove(clazz);
        print("RVProxy set " + clazz.getName() + " -> " + (impl == null ? "null" : impl.getClass().getName()));
    }

    public static <T> void setLazy(Class<T> clazz, LazyGetter<? extends T> getter) {
        if (clazz == null || getter == null) {
            return;
        }
        sInstances.remove(clazz);
        sLazyGetters.put(clazz, getter);
        print("RVProxy set lazy " + clazz.getName());
    }

    public static <T> T get(Class<T> clazz) {
        return get(clazz, false);
    }

    /**
     * @param nullable when true, an interface with neither a registration nor a usable
     *                 {@link DefaultImpl} answers null instead of the no-op proxy.
     */
    @SuppressWarnings("unchecked")
    public static <T> T get(Class<T> clazz, boolean nullable) {
        if (clazz == null) {
            return null;
        }
        Object impl = sInstances.get(clazz);
        if (impl != null) {
            return (T) impl;
        }
        LazyGetter<?> getter = sLazyGetters.get(clazz);
        if (getter != null) {
            synchronized (RVProxy.class) {
                impl = sInstances.get(clazz);
                if (impl != null) {
                    return (T) impl;
                }
                if (sLazyGetters.get(clazz) == getter) {
                    try {
                        impl = getter.get();
                    } catch (Throwable t) {
                        print("RVProxy lazy getter error for " + clazz.getName() + ": " + t);
                    }
                    if (impl != null) {
                        sInstances.put(clazz, impl);
                        sLazyGetters.remove(clazz);
                        return (T) impl;
                    }
                }
            }
        }
        DefaultImpl defaultImpl = clazz.getAnnotation(DefaultImpl.class);
        if (defaultImpl != null && defaultImpl.value().length() > 0) {
            synchronized (RVProxy.class) {
                impl = sInstances.get(clazz);
                if (impl != null) {
                    return (T) impl;
                }
                try {
                    Class<?> implClass = Class.forName(defaultImpl.value(), true, clazz.getClassLoader());
                    impl = implClass.getDeclaredConstructor().newInstance();
                    if (clazz.isInstance(impl)) {
                        sInstances.put(clazz, impl);
                        return (T) impl;
                    }
                    print("RVProxy default impl " + defaultImpl.value() + " is not a " + clazz.getName());
                } catch (Throwable t) {
                    print("RVProxy default impl exception for " + clazz.getName() + ": " + t);
                }
            }
        }
        if (nullable || !clazz.isInterface()) {
            return null;
        }
        return (T) noOp(clazz);
    }

    public static Printer getPrinter() {
        return sPrinter;
    }

    public static void setPrinter(Printer printer) {
        sPrinter = printer;
    }

    static void print(String msg) {
        Printer printer = sPrinter;
        if (printer != null) {
            try {
                printer.print(msg);
            } catch (Throwable ignore) {
                // a failing printer must not break the registry
            }
        }
    }

    private static Object noOp(final Class<?> clazz) {
        Object proxy = sNoOps.get(clazz);
        if (proxy == null) {
            proxy = java.lang.reflect.Proxy.newProxyInstance(clazz.getClassLoader(), new Class<?>[]{clazz},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object self, Method method, Object[] args) {
                            return defaultAnswer(self, method, args);
                        }
                    });
            sNoOps.put(clazz, proxy);
        }
        return proxy;
    }

    /** The answer of a method nobody implements: Object's own methods work, others answer 0/false/null. */
    public static Object defaultAnswer(Object self, Method method, Object[] args) {
        if (method.getDeclaringClass() == Object.class) {
            String name = method.getName();
            if ("equals".equals(name)) {
                return args != null && args.length == 1 && self == args[0];
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(self);
            }
            if ("toString".equals(name)) {
                return "NoOp" + self.getClass().getInterfaces()[0].getSimpleName();
            }
        }
        if (method.isDefault()) {
            try {
                return InvocationHandler.invokeDefault(self, method, args);
            } catch (Throwable t) {
                print("RVProxy default method " + method.getName() + " failed: " + t);
            }
        }
        return zeroOf(method.getReturnType());
    }

    public static Object zeroOf(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
