/*
 * Base for a module bound to a host object; it carries a name, string parameters, a weakly held
 * Context and an event listener, each set through chained setters. Each response path records the
 * chosen Status and hands the subclass's onResult one result map that always carries a "status"
 * entry. Events go to the listener instead.
 */
package com.taobao.windmill.module.base;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseModule<T> {

    protected String name;
    protected Map<String, String> params;
    /**
     * Held weakly so the module does not keep a Context alive; getContext returns null once it is
     * collected or if none was set.
     */
    protected WeakReference<Context> contextRef;
    private EventListener listener;
    /**
     * Null until the first success or respond call.
     */
    private Status status = null;
    private T host;
    public Map<String, Object> resultData;


    public BaseModule(T host) {
        this.host = host;
    }

    public BaseModule setContext(Context context) {
        contextRef = new WeakReference<>(context);
        return this;
    }

    public BaseModule setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * The map is created on first use, so params is null until then; a repeated key overwrites its
     * value.
     */
    public BaseModule putParam(String key, String value) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put(key, value);
        return this;
    }

    public BaseModule setListener(EventListener listener) {
        this.listener = listener;
        return this;
    }

    public T getHost() {
        return host;
    }

    public Context getContext() {
        Context context = null;
        if (contextRef == null) {
            return context;
        }
        context = contextRef.get();
        return context;
    }

    public String getName() {
        return name;
    }

    /**
     * A Map argument is changed in place and passed on with "status" set, replacing any earlier
     * entry; anything else is wrapped, e.g. success("ok") sends {status=SUCCESS, data=ok}.
     */
    public void success(Object o) {
        this.status = Status.SUCCESS;
        if (o instanceof Map) {
            Map result = (Map) o;
            result.put("status", Status.SUCCESS.statusText());
            onResult(result);
            return;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", Status.SUCCESS.statusText());
        result.put("data", o);
        onResult(result);
    }

    public void fail(Object o) {
        respondWith(Status.FAILED, o);
    }

    /**
     * Sends a map holding only the status entry.
     */
    public void respond(Status status) {
        respondWith(status, new HashMap());
    }

    public void respondWith(Status status, Object o) {
        this.status = status;
        if (o instanceof Map) {
            Map result = (Map) o;
            result.put("status", status.statusText());
            onResult(result);
            return;
        }
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("status", status.statusText());
        result.put("data", o);
        onResult(result);
    }

    /**
     * Only the exact name "globalEvetName" is routed to onGlobalEvent, and every other name goes
     * to onEvent; with no listener the event is dropped.
     */
    public void dispatchEvent(String name, Map<String, Object> data) {
        if (this.listener != null) {
            if ("globalEvetName".equals(name))
                this.listener.onGlobalEvent(name, data);
            else {
                this.listener.onEvent(name, data);
            }
        }
    }

    public void dispatchGlobalEvent(String name, Map<String, Object> data) {
        if (this.listener != null) {
            this.listener.onGlobalEvent(name, data);
        }
    }

    public Status getStatus() {
        return status;
    }

    protected abstract void onResult(Map<String, Object> result);

    protected abstract void onError(Map<String, Object> error);

    public interface EventListener {

        void onEvent(String eventName, Map<String, Object> params);

        void onGlobalEvent(String eventName, Map<String, Object> params);
    }
}
