// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: an app or plugin info update failure with its error code.
package com.alibaba.ariver.resource.api.appinfo;

import java.util.Map;

public class UpdateAppException extends Exception {
    private final String code;
    private final Map<String, String> extras;

    public UpdateAppException(String code, String message) {
        this(code, message, null);
    }

    /** extras: more about the error (such as errorInfo, errorSubInfo). */
    public UpdateAppException(String code, String message, Map<String, String> extras) {
        super(message);
        this.code = code;
        this.extras = extras;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public String getCode() {
        return code;
    }
}
