// Stand-in for the mini-program kernel's file helpers (com.alibaba.ariver.commonability, obfuscated
// name kept as its caller uses it).
package com.alibaba.ariver.commonability.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class f {

    /** Copies the stream into the file (replacing it) and closes the stream; false on failure. */
    public static boolean a(InputStream in, File file) {
        if (in == null || file == null) {
            return false;
        }
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        }
    }
}
