package com.taobao.windmill.bridge;

public interface MessageListener {

    /**
     * Handles a message dispatched from JS and returns its result
     */
    public Object invokeMethod(String instanceId, String optType,
                               String method, String argsJsonStr);

    /**
     * JS uses postmessage to send events to client
     *
     * @param from <em>instanceId</em> from, identify the source
     * @param data data
     */
    public void onPostMessage(String from, String data);
}
