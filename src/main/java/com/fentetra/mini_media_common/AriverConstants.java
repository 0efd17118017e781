/*
 * Keys and values added to Ariver bridge responses by the adapter's success and failure wrappers.
 */
package com.fentetra.mini_media_common;

public class AriverConstants {
    public static final String TRUE = "true";
    public static final String ERROR = "error";
    public static final String SUCCESS = "success";
    public static final int NORMAL_ERROR_CODE = 1;
}
