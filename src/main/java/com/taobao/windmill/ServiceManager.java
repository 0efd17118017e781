/*
 * Maps an interface class to an implementation class, and on the first getService creates one
 * instance through the no-argument constructor and caches it. Every later getService returns that
 * cached object, so registering again after the first lookup does not replace it. Both maps are
 * plain static HashMaps shared by all callers. dispatchActivityResult reaches only instances that
 * have already been created through getService.
 */
package com.taobao.windmill;

import android.content.Intent;
import android.util.Log;

import java.util.HashMap;

/**
 * 用于服务管理
 */
public class ServiceManager {
    private static final String TAG = "ServiceManager";

    static HashMap<Class<?>, Class<?>> serviceClasses = new HashMap<Class<?>, Class<?>>();
    static HashMap<Class<?>, Object> serviceInstances = new HashMap<Class<?>, Object>();

    public static <T> boolean register(Class<T> name, Class<? extends T> service) {
        if (name == null || service == null) {
            Log.e(TAG, "register failed, name or service is null.");
            return false;
        }
        // A second register for the same key overwrites the earlier class, but only lookups that
        // have not yet created an instance see the change.
        serviceClasses.put(name, service);
        return true;
    }

    public static <T> T getService(Class<T> name) {
        if (name == null) {
            return null;
        }

        Object obj = serviceInstances.get(name);
        if (obj != null) {
            return (T) obj;
        }

        Class class_ = serviceClasses.get(name);
        if (class_ == null) {
            class_ = serviceClasses.get(name);
            if (class_ == null) {
                Log.e(TAG, name.toString() + " service not registered.");
                return null;
            }
        }

        try {
            // Creation failures are logged and yield null, and nothing is cached, so the next call
            // tries again.
            T service = (T) class_.newInstance();
            serviceInstances.put(name, service);
            return service;
        } catch (InstantiationException e) {
            Log.e(TAG, "getService failed.", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "getService failed.", e);
        }
        return null;
    }

    public static void dispatchActivityResult(int requestCode, int resultCode, Intent data){
        if(serviceInstances!=null && !serviceInstances.isEmpty()){
            // Instances that do not implement ActivityResultListener are skipped.
            for(Class<?> clazz: serviceInstances.keySet()){
                Object obj = serviceInstances.get(clazz);
                if(obj!=null && obj instanceof ActivityResultListener){
                    ((ActivityResultListener)obj).onActivityResult(requestCode,resultCode,data);
                }
            }
        }
    }

    public static interface ActivityResultListener{
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

}
