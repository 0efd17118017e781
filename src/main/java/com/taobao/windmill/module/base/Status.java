/*
 * Outcomes a module can report; each constant's text equals its own name, and BaseModule writes
 * that text under the "status" key of each result map.
 */
package com.taobao.windmill.module.base;

public enum Status {

    SUCCESS("SUCCESS"),
    FAILED("FAILED"),
    NO_PERMISSION("NO_PERMISSION"),
    TIMEOUT("TIMEOUT"),
    PARAM_ERR("PARAM_ERR"),
    EXCEPTION("EXCEPTION"),
    NOT_SUPPORTED("NOT_SUPPORTED"),
    USER_DENIED("USER_DENIED"),
    USER_CANCELED("USER_CANCELED");

    private String mStatusText;

    Status(String statusText) {
        this.mStatusText = statusText;
    }

    public String statusText() {
        return this.mStatusText;
    }
}
