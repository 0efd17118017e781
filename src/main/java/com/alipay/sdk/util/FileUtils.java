/*
 * Reads a UTF-8 text file from a directory into one string with all line terminators removed.
 */
package com.alipay.sdk.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
    /**
     * A missing file returns null; otherwise lines are joined with nothing between them, so "a\nb"
     * becomes "ab".
     */
    public static String readFileLines(String dir, String fileName) {
        BufferedReader reader;
        StringBuilder sb = new StringBuilder();
        reader = null;
        try {
            File file = new File(dir, fileName);
            if (!file.exists()) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            while (true) {
                String readLine = reader.readLine();
                if (readLine == null) {
                    break;
                }
                sb.append(readLine);
            }
        } catch (IOException e) {
            // If opening failed, the empty builder is returned; if reading failed later, control
            // falls through to close the reader and return the lines read so far.
            if (reader == null) {
                return sb.toString();
            }
        } catch (Throwable th) {
            // Any other throwable closes the reader if it was opened and is then rethrown
            // unchanged.
            if (reader != null) {
                try {
                    reader.close();
                } catch (Throwable ignored) {
                }
            }
            throw th;
        }
        try {
            reader.close();
        } catch (Throwable ignored) {
        }
        return sb.toString();
    }
}
