/*
 * Renders a throwable's printed stack trace into a string, returning an empty string for null.
 */
package com.taobao.windmill;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtils {
    public static String stackTraceToString(Throwable throwable) {
        if(throwable == null)return "";
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            throwable.printStackTrace(pw);
            pw.flush();
            sw.flush();
        } finally {
            if (sw != null) {
                try {
                    sw.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
            if (pw != null) {
                pw.close();
            }
        }
        // Reading after close still works, because closing a StringWriter has no effect on its
        // buffer.
        return sw.toString();
    }
}
