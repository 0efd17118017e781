package com.alibaba.jsi.standard;

import android.util.Log;

import com.alibaba.jsi.standard.js.Bridge;
import com.alibaba.jsi.standard.js.Debugger;
import com.alibaba.jsi.standard.js.JSObject;
import com.alibaba.jsi.standard.js.JSValue;

import java.util.HashMap;
import java.util.Map;

public class JsContext {

	private final Object lock = new Object();
	private final JsInstance runtime;
	private final long contextId;
	private long contextPointer;
	private boolean destroyed = false;

	ContextCallback callback;
	private String name;

	/**
	 * Registry of live contexts across all instances, keyed by the native context id, so native
	 * callbacks can map an id back to its Java object. Guard every access with synchronized
	 * (contexts).
	 */
	private static final Map<Long, JsContext> contexts = new HashMap<>();
	
	JsContext(String name, JsInstance runtime) {
		this.name = name;
		this.runtime = runtime;

		// The context pointer comes from the native layer and is used by every later call. The id
		// is then read from it with native command 2, so the pointer must exist before the id can
		// be taken.
		contextPointer = JNIBridge.nativeCreateContext(runtime.getNativeHandle(), name, null);
		contextId = JNIBridge.nativeCommand(2, contextPointer, null);

		synchronized (contexts) {
			contexts.put(contextId, this);
		}
	}

	public void setCallback(ContextCallback callback) {
		this.callback = callback;
	}

	/**
	 * Dispose the context, no other call is allowed. But you can always call the dispose method multiple times.<br></br>
	 */
	public void dispose() {
		// Holding lock keeps dispose from running in parallel with execute or reset on another
		// thread. A second dispose call finds destroyed set and returns after logging.
		synchronized (lock) {
			if (checkDestroyed()) return;
			JNIBridge.nativeDisposeContext(runtime.getNativeHandle(), contextPointer);

			synchronized (contexts) {
				contexts.remove(contextId);
			}

			// Zero the pointer after the native dispose so getContextPointer no longer hands out a
			// freed address.
			contextPointer = 0;
			destroyed = true;
		}
	}

	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Reset the context to origin state, just like it just created.
	 */
	public void reset() {
		synchronized (lock) {
			if (checkDestroyed()) return;
			JNIBridge.nativeResetContext(runtime.getNativeHandle(), contextPointer);
		}
	}

	/**
	 * Get name of the context
	 *
	 * @return name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Get id of the context
	 *
	 * @return id of context
	 */
	public long getId() {
		return this.contextId;
	}

	/**
	 * Execute script in the context
	 *
	 * @param source     script content
	 * @param sourceName url name
	 * @return result value from running script
	 */
	public JSValue execute(String source, String sourceName) {
		JSValue result = null;

		// On a destroyed context this returns null without scheduling the loop task. Any non-null
		// native result is cast to JSValue.
		synchronized (lock) {
			if (checkDestroyed()) return null;
			Object rsp = JNIBridge.nativeExecuteJS(runtime.getNativeHandle(), contextPointer, source, sourceName);
			if (rsp != null) {
				result = (JSValue) rsp;
			}
		}

		// Schedule the native loop task.
		runtime.scheduleTask(0);

		return result;
	}

	/**
	 * Get runtime
	 *
	 * @return runtime
	 */
	public JsInstance getRuntime() {
		return runtime;
	}

	/**
	 * Get the invoker object of the context
	 *
	 * @return invoker
	 */
	public JSObject getInvoker() {
		// Each call asks the bridge for a fresh invoker. Callers own the returned object and must
		// delete it.
		Object rst;
		synchronized (lock) {
			if (checkDestroyed()) return null;
			rst = Bridge.cmd(this, 10);
		}
		if (rst == null || !(rst instanceof JSObject)) {
			return null;
		}
		return (JSObject) rst;
	}

	public JSValue callFunction(JSValue fn) {
		final JSObject invoker = getInvoker();
		if (invoker == null) {
			return null;
		}

		JSValue value = invoker.invoke(this, fn);
		// The invoker is deleted right after use, but the returned value stays valid and belongs
		// to the caller.
		invoker.delete();

		return value;
	}

	public JSValue getProperty(String name) {
		final JSObject invoker = getInvoker();
		if (invoker == null) {
			return null;
		}

		JSValue value = invoker.get(this, name);
		invoker.delete();

		return value;
	}

	/**
	 * Whether the context attached to runtime
	 *
	 * @return true if runtime has target context attached
	 */
	public boolean isAttached() {
		synchronized (lock) {
			if (checkDestroyed()) return false;
			return Bridge.cmd(this, 11) != null;
		}
	}

	/**
	 * Getting java debugger instance of the context.
	 *
	 * @return debugger or null
	 */
	public Debugger getDebugger() {
		Object rst;
		synchronized (lock) {
			if (checkDestroyed()) return null;
			rst = Bridge.cmd(this, 12);
		}
		if (rst == null || !(rst instanceof Debugger)) {
			return null;
		}
		return (Debugger) rst;
	}

	/**
	 * Set debugger of the context.
	 *
	 * @param debugger Debugger
	 */
	public void setDebugger(Debugger debugger) {
		synchronized (lock) {
			if (checkDestroyed()) return;
			Bridge.cmd(this, 13, new Object[]{debugger});
		}
	}

	public long getContextPointer() {
		return contextPointer;
	}

	public static JsContext getById(long contextId) {
		synchronized (contexts) {
			return contexts.get(contextId);
		}
	}

	/**
	 * Returns true, and logs an error, once dispose has finished. Callers use it to turn every
	 * operation on a destroyed context into a no-op.
	 */
	private boolean checkDestroyed() {
		if (isDestroyed()) {
			Log.e("jsi", "Context has been destroyed! Id: " + contextId);
			return true;
		}
		return false;
	}
	
}
