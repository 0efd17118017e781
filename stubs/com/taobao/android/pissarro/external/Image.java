// Stand-in for the image picker library (com.taobao.android.pissarro), not served: a picked image.
package com.taobao.android.pissarro.external;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
