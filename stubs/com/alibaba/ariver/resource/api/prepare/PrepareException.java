// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a launch prepare failure with its error code.
package com.alibaba.ariver.resource.api.prepare;

public class PrepareException extends Exception {
    private final String code;

    public PrepareException(String code, String message) {
        super(message);
        this.code = code;
    }

    public PrepareException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
