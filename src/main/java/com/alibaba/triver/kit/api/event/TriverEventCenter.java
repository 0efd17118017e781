/*
 * Static publish/subscribe hub that keeps listeners in a map from event type to a copy-on-write
 * set. sendEvent hands the event to each listener registered for its type, on the caller's thread,
 * the main thread or one shared background HandlerThread. init creates the handlers, thread and
 * map; destroyed tears them down and clears every registration, and a later registration starts
 * everything again. Exceptions from listeners are caught and logged through RVLogger, so one
 * failing listener does not stop delivery to the rest.
 */
package com.alibaba.triver.kit.api.event;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class TriverEventCenter {
    /**
     * Volatile so that the unsynchronised checks in register, remove and send see the value
     * written under the class lock by init and destroyed.
     */
    private static volatile boolean inited;
    /**
     * Keyed by event type; the concurrent map and copy-on-write sets let sendEvent iterate a
     * snapshot while other threads register or remove listeners.
     */
    private static Map<String, CopyOnWriteArraySet<EventListener>> eventListenerMap;
    private static Handler mUIHandler, mBackgroundHandler;
    private static HandlerThread mBackgroundThread;
    /**
     * Synchronised and guarded by inited, so concurrent first calls create only one background
     * thread; the map exists before inited becomes true.
     */
    public synchronized static void  init(){
        if(inited){
            return;
        }
        mUIHandler = new Handler(Looper.getMainLooper());
        mBackgroundThread = new HandlerThread("TriverEventCenter-BG");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        eventListenerMap = new ConcurrentHashMap<>();
        inited = true;
    }

    /**
     * Drops queued callbacks before quitting, so no pending delivery runs after teardown; each
     * handler step is wrapped so a failure is logged and the rest of the teardown still happens.
     */
    public synchronized static void destroyed(){
        if(!inited){
            return;
        }
        try {
            mBackgroundHandler.removeCallbacksAndMessages(null);
            mBackgroundThread.quitSafely();
        }catch(Exception e){
            RVLogger.w(Log.getStackTraceString(e));
        }
        mBackgroundHandler = null;
        mBackgroundThread = null;
        try{
            mUIHandler.removeCallbacksAndMessages(null);
        }catch(Exception e){
            RVLogger.w(Log.getStackTraceString(e));
        }
        mUIHandler = null;
        eventListenerMap.clear();
        eventListenerMap = null;
        inited = false;
    }

    /**
     * Only the event's type is used, so a bare SimpleEvent.obtain(type) is enough to register.
     * Returns false for a null event, a null type, a null listener or a listener already in the
     * set, and true when the listener was added.
     */
    public static boolean registerEeventListener(Event event, EventListener listener){
        if(!inited){
            init();
        }
        if(event == null || event.getType() == null){
            return false;
        }
        if(listener == null){
            return false;
        }
        if(!eventListenerMap.containsKey(event.getType())){
            CopyOnWriteArraySet<EventListener> listenerSet = new CopyOnWriteArraySet<>();
            listenerSet.add(listener);
            eventListenerMap.put(event.getType(), listenerSet);
            return true;
        }else{
            CopyOnWriteArraySet<EventListener> listenerSet = eventListenerMap.get(event.getType());
            if(listenerSet.contains(listener)){
                return false;
            }
            listenerSet.add(listener);
            return true;
        }
    }

    /**
     * Does nothing before init or for a null type; the type's set stays in the map even when it
     * becomes empty.
     */
    public static void removeEventListener(String eventType, EventListener eventListener){
        if(!inited){
            return ;
        }
        if(eventType == null){
            return ;
        }
        CopyOnWriteArraySet<EventListener> listenerCopyOnWriteArraySet = eventListenerMap.get(eventType);
        if(listenerCopyOnWriteArraySet == null){
            return ;
        }else{
            listenerCopyOnWriteArraySet.remove(eventListener);
        }
    }

    public static void sendEvent(final Event event){
        // When called before init, this only initialises and returns, so that event reaches no
        // listener.
        if(!inited){
            init();
            return;
        }
        if(event == null || event.getType() == null){
            return;
        }
        if(!eventListenerMap.containsKey(event.getType())){
            return;
        }
        Set<EventListener> eventListenerSet = eventListenerMap.get(event.getType());
        // Iterates a snapshot of the set, so listeners added or removed meanwhile do not change
        // this pass.
        for(final EventListener eventListener : eventListenerSet){
            // A listener with no thread mode always gets background delivery; otherwise the
            // event's thread mode picks the thread, and a null or BACKGROUND event mode also goes
            // to the background thread. Example: an event from obtain(type) has a null mode, so a
            // listener whose mode is UI_THREAD still receives it on the background thread.
            if(eventListener.getThreadMode() == null){
                postToBackgroundThread(eventListener, event);
            }else if(ThreadMode.UI_THREAD.equals(event.getThreadMode())){
                // Under UI_THREAD the listener is called synchronously when the caller is already
                // on the main looper's thread; otherwise the call is posted.
                if(mUIHandler.getLooper().getThread() == Thread.currentThread()){
                    try{
                        eventListener.onEvent(event);
                    }catch(Exception e){
                        RVLogger.w(Log.getStackTraceString(e));
                    }
                }else{
                    postToUIThread(eventListener, event);
                }
            }else if(ThreadMode.UI_POSTING.equals(event.getThreadMode())){
                postToUIThread(eventListener, event);
            }else {
                postToBackgroundThread(eventListener, event);
            }
        }
        return;
    }
    private static void postToUIThread(final EventListener eventListener, final Event event){
        mUIHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    eventListener.onEvent(event);
                }catch (Exception e){
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * All background deliveries share one HandlerThread, so they run one at a time in the order
     * they were posted.
     */
    private static void postToBackgroundThread(final EventListener eventListener, final Event event){
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try{
                    eventListener.onEvent(event);
                }catch (Exception e){
                    RVLogger.w(Log.getStackTraceString(e));
                }
            }
        });
    }
}
