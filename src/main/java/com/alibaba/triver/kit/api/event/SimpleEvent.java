/*
 * Immutable Event that can only be built through the obtain factories, each call creating a new
 * instance.
 */
package com.alibaba.triver.kit.api.event;

public class SimpleEvent implements Event{
    private String type;
    private Object param;
    private ThreadMode threadMode;
    private SimpleEvent(String type, Object param, ThreadMode threadMode)
    {
        this.type = type;
        this.param = param;
        this.threadMode = threadMode;
    }

    public String getType(){
        return type;
    }

    @Override
    public ThreadMode getThreadMode() {
        return threadMode;
    }

    @Override
    public Object getParam() {
        return param;
    }
    /**
     * Leaves param and thread mode null, so TriverEventCenter delivers such an event to every
     * listener on its background thread.
     */
    public static SimpleEvent obtain(String type){
        return new SimpleEvent(type, null, null);
    }

    public static SimpleEvent obtain(String type, Object param, ThreadMode threadMode){
        return new SimpleEvent(type, param, threadMode);
    }
}
