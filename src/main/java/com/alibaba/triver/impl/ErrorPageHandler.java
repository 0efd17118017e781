package com.alibaba.triver.impl;

/**
 * An error view that can tell whether it shows error pages.
 */
public interface ErrorPageHandler {

    /**
     * Whether this view shows error pages; callers act on this flag alone.
     */
    boolean enableShowErrorPage();
}
