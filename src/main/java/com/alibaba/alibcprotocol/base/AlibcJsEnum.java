package com.alibaba.alibcprotocol.base;

/**
 * Result codes of the JS APIs; callers may change a code's number and message before answering.
 */
public enum AlibcJsEnum {
    SUCCESS(0, "success"),
    FAIL(1, "fail"),
    PARAM_ERR(2, "param error");

    private int code;
    private String msg;

    AlibcJsEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    /**
     * This changes the shared constant for every later use, not just one answer.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
