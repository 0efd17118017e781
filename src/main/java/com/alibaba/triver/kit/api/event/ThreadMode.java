/*
 * Chooses where TriverEventCenter runs a listener: directly when already on the main thread,
 * posted to the main thread, or on its background thread.
 */
package com.alibaba.triver.kit.api.event;

public enum ThreadMode {
    UI_THREAD,
    UI_POSTING,
    BACKGROUND
}
