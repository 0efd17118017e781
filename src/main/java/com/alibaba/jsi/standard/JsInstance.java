/*
 * Wraps one native JS runtime behind a process-wide registry that maps instance names to native
 * handles and handles to JsInstance objects. createFromBundle and create validate bundle settings
 * and go through createInstance, which hands back an already registered instance for the same name
 * or builds and registers a new one. Each instance owns a list of JsContext objects: createContext
 * adds them, removeContext disposes and drops them, and dispose closes them all before releasing
 * the native handle and deregistering. Native loop, trace and low-memory work runs as Task objects
 * posted to one Handler, and scheduleTask keeps at most one loop task queued.
 */
package com.alibaba.jsi.standard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.jsi.standard.js.Bridge;
import com.alibaba.jsi.standard.js.Releasable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JsInstance {

	/**
	 * Either the caller's Handler or one built on the constructing thread's Looper; every posted
	 * Task and loop run executes on it.
	 */
	private final Handler handler;
	/**
	 * One shared Runnable, so that scheduleTask can cancel the pending loop run with
	 * removeCallbacks before posting again.
	 */
	private final Runnable loopTask;

	/**
	 * Zero means disposed; isDisposed reads exactly this, and dispose sets it to zero before
	 * releasing native resources.
	 */
	private long nativeHandle;
	private boolean printObjectsAtDispose;

	private final String name;

	/**
	 * Guarded by synchronizing on the list itself; callers outside only ever get copies from
	 * getContexts.
	 */
	private final ArrayList<JsContext> contexts = new ArrayList<>();

	private boolean traceEnabled;
	/**
	 * Filled only while traceEnabled is true, through trackObject and untrackObject.
	 */
	private final Set<Releasable> trackedObjects;

	/**
	 * Only serializes library loading in loadLibraries; the two registry maps below are guarded by
	 * locking on instances instead.
	 */
	private static final Object instancesLock = new Object();
    /**
     * Name to native handle; kept in step with instances under the same lock, in createInstance
     * and dispose.
     */
    private static final Map<String, Long> instanceHandles = new HashMap<>();
    private static final Map<Long, JsInstance> instances = new HashMap<>();

    /**
     * A nativeHandle of 0 asks for a fresh native instance; any other value is adopted as is,
     * skipping app info, native init and the first loop run.
     */
    private JsInstance(Context context, String name, String version, String dataDir, long nativeHandle, Handler handler) {
        this.loopTask = new Task(Task.TYPE_RUN_LOOP);
        this.nativeHandle = 0;
        this.printObjectsAtDispose = true;
        this.traceEnabled = false;
        this.trackedObjects = new HashSet<>();

        if (context != null) {
            JsiLoader.init(context);
        }

        this.name = name;
        this.handler = handler == null ? new Handler(Looper.myLooper()) : handler;

        if (nativeHandle == 0) {
            String packageName = "";
            String versionName = "";
            if (context != null) {
                packageName = context.getPackageName();
                versionName = getVersionName(context, packageName);
            }

            // Sent with handle 0 because the instance handle does not exist until
            // nativeInitInstance below returns.
            JNIBridge.nativeSetInfo(0, "app-package", packageName, 0);
            JNIBridge.nativeSetInfo(0, "app-version", versionName, 0);

            String root = JsiLoader.dataRoot;
            // The data directory sits under the loader's root, e.g. the default "shared" becomes
            // dataRoot + "/shared"; createFromBundle rejects absolute paths before they get here.
            this.nativeHandle = JNIBridge.nativeInitInstance(root + "/" + dataDir, name, version);

            scheduleTask(0);
        } else {
            this.nativeHandle = nativeHandle;
        }
    }

	public long getNativeHandle() {
		return nativeHandle;
	}

	/**
	 * Contexts are iterated from a snapshot because removeContext changes the live list. With
	 * ignoreResource true the native instance is not disposed, but the Java side still
	 * deregisters.
	 */
	final synchronized void dispose(boolean ignoreResource) {
		// First close subordinates.
        List<JsContext> contexts = getContexts();
        for (JsContext ctx : contexts) {
            removeContext(ctx);
        }
        
		if (this.traceEnabled && this.printObjectsAtDispose) {
			Log.i("jsi", "Print java objects at dispose ...");
			this.printJavaObjects();
		}
		
		// The old handle is kept so native disposal and registry removal still work after
		// nativeHandle is zeroed.
		long instanceId = nativeHandle;
		nativeHandle = 0;
		if (!ignoreResource) {
			JNIBridge.nativeDisposeInstance(instanceId);
		}

		synchronized (instances) {
			instanceHandles.remove(name);
			instances.remove(instanceId);
		}
	}
    
    /**
     * Find an instance by its native handle
     *
     * @param instanceHandle native handle
     * @return instance object or null
     */
	public static JsInstance findByHandle(long instanceHandle) {
        synchronized (instances) {
            return instances.get(instanceHandle);
        }
    }

    /**
     * If the name is already registered to a live instance, that instance is returned and the
     * version, flags, datadir and handler passed here are ignored.
     */
    static JsInstance createInstance(Context context, String name, String version, String flags, String datadir, long instanceHandle, Handler handler) {
        synchronized (instances) {
            Long pointerId = instanceHandles.get(name);
            JsInstance instance;
            if (pointerId != null && pointerId != 0) {
                instance = instances.get(pointerId);
                if (instance != null) {
                    Log.w("jsi", "Instance '" + name + "' already created!");
                    return instance;
                }
            }

            instance = new JsInstance(context, name, version, datadir, instanceHandle, handler);
            // Both maps are keyed by the handle read after construction, i.e. the new native
            // handle or the one adopted.
            instanceHandles.put(name, instance.nativeHandle);
            instances.put(instance.nativeHandle, instance);

            // Empty or null flags leave printObjectsAtDispose at true and send nothing to native;
            // otherwise it turns false only when the flag string contains
            // "--disable-print-objects-at-dispose".
            if (flags != null && flags.length() > 0) {
                instance.printObjectsAtDispose = !flags.contains("--disable-print-objects-at-dispose");

                JNIBridge.nativeSetInfo(instance.nativeHandle, "flags", flags, 0);
            }

            return instance;
        }
    }

    static JsInstance getCurrentInstance() {
        // Expects a Long handle back; any other result, including null, yields null instead of a
        // lookup.
        Object rst = Bridge.cmd(null, 3);
        if (rst == null || !(rst instanceof Long)) return null;
        return JsInstance.findByHandle((Long) rst);
    }

    /**
     * Load so libraries.
     *
     * @param context current context
     * @param args    bundle args contains so file path(s)
     */
    public static boolean loadLibraries(Context context, Bundle args) {
        if (context == null) throw new NullPointerException("context can not be null");
        if (args == null) throw new NullPointerException("args can not be null");

        JsiLoader.init(context);

        String jsiLibPath = args.getString("jsiSoPath");
        // "p8SoPath" is read only when "jsiSoPath" is absent.
        if (jsiLibPath == null) jsiLibPath = args.getString("p8SoPath");
        String engineLibPath = args.getString("jsEngineSoPath");
        // Holding instancesLock makes concurrent calls load one at a time.
        synchronized (instancesLock) {
            return JsiLoader.loadLibraries(jsiLibPath, engineLibPath);
        }
    }

	/**
	 * Create the instance described by the bundle, or get it if already created.
	 */
    public static JsInstance create(Context context, Bundle args) {
        return JsInstance.createFromBundle(context, args, null);
    }

    /**
	 * Create the instance described by the bundle, or get it if already created.
	 */
    public static JsInstance createFromBundle(Context context, Bundle args, Handler handler) {
        if (context == null || args == null) {
            throw new NullPointerException("context and args can not be null!");
        }

        String name = args.getString("name");
        if (name == null) {
            throw new RuntimeException("'name' not set!");
        }

        // Version and flags default to empty; a missing or blank datadir such as "  " becomes
        // "shared", while "/data/x" throws.
        String version = args.getString("version", "");
        String flags = args.getString("flags", "");
        String datadir = args.getString("datadir", null);
        if (datadir == null || datadir.trim().length() == 0) {
            datadir = "shared";
        } else if (datadir.startsWith("/")) {
            throw new IllegalArgumentException("'datadir' can not be a absolute path!");
        }

        // Handle 0 makes a newly built instance initialize its own native runtime.
        return JsInstance.createInstance(context, name, version, flags, datadir, 0, handler);
    }

    /**
     * Find an instance by its name
     *
     * @param name instance name
     * @return instance object
     */
	public static JsInstance findByName(String name) {
        synchronized (instances) {
            Long pointerId = JsInstance.instanceHandles.get(name);
            // A stored handle of 0 is treated as not found.
            return (pointerId == null || pointerId == 0) ? null : JsInstance.instances.get(pointerId);
        }
    }

    /**
     * Get name of instance
     *
     * @return name
     */
	public String getName() {
		return this.name;
	}

    /**
     * Destroy the js runtime instance, it will destroy the associated context(s) synchronously.
     */
    public void destroy() {
        dispose(false);
    }

	public boolean isDisposed() {
		return nativeHandle == 0;
	}

    /**
     * The js context(s) of the js runtime instance
     *
     * @return context(s)
     */
	public List<JsContext> getContexts() {
        // Callers get a copy, so they can iterate it while contexts are added or removed.
        final ArrayList<JsContext> snapshot = new ArrayList<>();
        synchronized (contexts) {
            for (JsContext ctx : this.contexts) {
                snapshot.add(ctx);
            }
        }
        return snapshot;
    }

    /**
     * Get the total count of js runtime context(s)
     *
     * @return total
     */
	public int getContextCount() {
        synchronized (contexts) {
            return this.contexts.size();
        }
    }

    /**
     * Get the context for target js runtime
     *
     * @param contextId context id
     * @return context
     */
	public JsContext getContextById(long contextId) {
        synchronized (contexts) {
            for (JsContext ctx : this.contexts) {
                if (ctx.getId() == contextId) {
                    return ctx;
                }
            }
        }
        return null;
    }

    /**
     * Create a js context for current JsInstance
     *
     * @param name context name
     * @return JsContext instance
     */
	public JsContext createContext(String name) {
        // The JsContext constructor creates the native context and registers it in JsContext's own
        // id map; here it also joins this instance's list, and the loop is rescheduled.
        JsContext ctx = new JsContext(name, this);
        synchronized (contexts) {
            this.contexts.add(ctx);
        }
        scheduleTask(0);

        return ctx;
    }

    /**
     * Dispose the context, the context will be unusable after calling this method
     *
     * @param context context
     */
	public void removeContext(JsContext context) {
        // A context already disposed is still taken off the list; dispose itself also returns
        // early when called twice.
        if (!context.isDestroyed()) {
            context.dispose();
        }

        synchronized (contexts) {
            this.contexts.remove(context);
        }
        scheduleTask(0);
    }

	public void startTrace(String target, String categories) {
		if (target == null)
			target = "/sdcard/jsi_trace_${pid}_${time}_${index}.json";
		if (categories == null)
			categories = "jsi,v8,v8.compile,disabled-by-default-v8.compile";
		// The Object[] constructor always produces a start-trace task; run reads target from index
		// 0 and categories from index 1.
		this.handler.post(new Task(new Object[]{target, categories}));
	}

	public void stopTrace() {
		this.handler.post(new Task(Task.TYPE_STOP_TRACE));
	}
    
    /**
     * Notify the instance of low memory
     */
	public void onLowMemory() {
		this.handler.post(new Task(Task.TYPE_LOW_MEMORY));
	}

    /**
     * Set tracing enabled or disabled
     *
     * @param enabled true/false
     */
	public void setTracingEnabled(boolean enabled) {
		// Turning tracing off empties the tracked set first; ObjectTracker changes only on a real
		// state change, but the engine command is sent on every call.
		if (!enabled) {
            synchronized (trackedObjects) {
                trackedObjects.clear();
            }
		}

		if (traceEnabled != enabled) {
			ObjectTracker.setEnabled(enabled);
			traceEnabled = enabled;
		}

		Bridge.engineCmd(this, 5, enabled ? 1 : 0);
	}

	public void printObjects() {
		this.handler.post(new Task(Task.TYPE_PRINT_JAVA_OBJECTS));
	}

    /**
     * Get engine info
     *
     * @return engine info
     */
	public static String getEngineInfo() {
        Object rst = Bridge.cmd(null, 4);
        if (rst == null || !(rst instanceof String)) return null;
        return (String) rst;
    }

    /**
     * Get jsi version
     *
     * @return version
     */
	public static String getVersion() {
        return JNIBridge.nativeGetVersion(null);
    }

    /**
     * Get number of current in-use jsi objects.
     *
     * @return in-use objects
     */
	public static int getCount() {
        return (int) JNIBridge.nativeCommand(3, 0, null);
    }

	/**
	 * A no-op while tracing is off, so objects created before tracing was enabled are never in the
	 * set.
	 */
	final void trackObject(Releasable obj) {
		if (!traceEnabled) return;
        synchronized (trackedObjects) {
            trackedObjects.add(obj);
        }
	}

	final void untrackObject(Releasable obj) {
		if (!traceEnabled) return;
        synchronized (trackedObjects) {
            trackedObjects.remove(obj);
        }
	}

	/**
	 * Cancel then repost, so several calls in a row leave one loop run, timed from the last call.
	 */
	final void scheduleTask(long delayMillis) {
        handler.removeCallbacks(loopTask);
        handler.postDelayed(loopTask, delayMillis);
	}
	
	private static String getVersionName(Context context, String packageName) {
        String versionName;
        try {
            // A missing package yields "<unknown>" instead of an exception.
            versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
            versionName = "<unknown>";
        }

        return versionName;
    }

    private void printJavaObjects() {
        // Uses the first context if there is one, else null.
        JsContext context = null;
        synchronized (contexts) {
            if (this.contexts.size() > 0) {
                context = this.contexts.get(0);
            }
        }
        
        // The set stays locked while printing, so trackObject and untrackObject calls wait until
        // it finishes.
        synchronized (trackedObjects) {
		    ObjectTracker.printObjects(context, trackedObjects, name);
        }
	}

    /**
     * Each task reads the outer nativeHandle when it runs, not when it was posted.
     */
    private final class Task implements Runnable {
        static final int TYPE_START_TRACE = 1;
        static final int TYPE_STOP_TRACE = 2;
        static final int TYPE_PRINT_JAVA_OBJECTS = 3;
        static final int TYPE_RUN_LOOP = 4;
        static final int TYPE_LOW_MEMORY = 5;

        private final int type;
        private final Object[] args;

        Task(int type) {
            this.type = type;
            this.args = null;
        }

        Task(Object[] args) {
            this.type = TYPE_START_TRACE;
            this.args = args;
        }

		public final void run() {
			if (this.type == TYPE_START_TRACE) {
				Object[] argv = this.args;
				String target = (String) argv[0];
				String categories = (String) argv[1];
				Log.d("jsi", "Starting trace");

				boolean success = JNIBridge.nativeStartTrace(JsInstance.this.nativeHandle, target, categories);
				if (!success) {
					Log.e("jsi", "Start trace failed!");
				}
			} else if (this.type == TYPE_STOP_TRACE) {
				Log.d("jsi", "Stopping trace");

				JNIBridge.nativeStopTrace(JsInstance.this.nativeHandle);
			} else if (this.type == TYPE_PRINT_JAVA_OBJECTS) {
				JsInstance.this.printJavaObjects();
			} else if (this.type == TYPE_RUN_LOOP) {
				JNIBridge.nativeOnLoop(JsInstance.this.nativeHandle);
			} else if (this.type == TYPE_LOW_MEMORY) {
				JNIBridge.nativeOnLowMemory(JsInstance.this.nativeHandle);
			} else {
				Log.e("jsi", "Unknown JSI task " + this.type);
			}

        }
    }
}
