/*
 * Routes count events to listeners registered per integer event type: addListener and
 * removeListener edit that type's list, and dispatch calls each non-null listener in the list in
 * the order it was added.
 */
package com.alibaba.triver.inside.impl;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.mtop.monitor.RVCountDispatcher;

import java.util.ArrayList;
import java.util.HashMap;

public class TriverCountDispatcher implements RVCountDispatcher {

    /**
     * Keyed by event type; a type's list is created on its first addListener and stays in the map,
     * possibly empty, after removals.
     */
    protected HashMap<Integer, ArrayList<CountListener>> listeners =new HashMap<Integer, ArrayList<CountListener>>() ;

    @Override
    public void dispatch(CountEvent event) {
        ArrayList<CountListener> arrayList = listeners.get(event.getType()) ;
        // A type that never had a listener is logged as an error and the event is dropped.
        if(arrayList==null){
            RVLogger.e("TriverCountDispatcher", "limbo!!") ;
            return ;
        }
        for(int i=0;i<arrayList.size();i++){
            CountListener reactor = arrayList.get(i) ;
            if(reactor!=null) {
                reactor.onEvent(event);
            }
        }
    }

    @Override
    public void addListener(int type, CountListener listener) {
        ArrayList<CountListener> arrayList = listeners.get(type) ;
        if(arrayList==null){
            arrayList = new ArrayList<>() ;
            arrayList.add(listener) ;
            listeners.put(type, arrayList);
        }else{
            // No duplicate check, so a listener added twice is called twice per event.
            arrayList.add(listener) ;
        }
    }

    @Override
    public void removeListener(int type, CountListener listener) {
        ArrayList<CountListener> arrayList = listeners.get(type) ;
        if(arrayList!=null) {
            // ArrayList.remove drops only the first equal entry; nothing happens if the type is
            // unknown.
            arrayList.remove(listener) ;
        }
    }
}
