package com.callato.mfhk.push;

/**
 * The extras of a JPush notification; url carries the page to open (type, param, ... as query parameters).
 */
public class JPushBean {
    /**
     * Null unless the parsed extras contain a url.
     */
    public String url;
}
