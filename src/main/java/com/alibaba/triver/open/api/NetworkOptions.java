package com.alibaba.triver.open.api;

/**
 * Options of a network request made for a mini-app.
 */
public class NetworkOptions {

    /** How a response body is handed back: text gives it as a string. */
    public enum Type {
        /**
         * parseResponse decodes the body as UTF-8 text whatever type is given.
         */
        text
    }
}
