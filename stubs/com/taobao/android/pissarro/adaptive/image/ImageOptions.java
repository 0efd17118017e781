// Stand-in for the image picker library's image options (com.taobao.android.pissarro), not served: none held.
package com.taobao.android.pissarro.adaptive.image;

public class ImageOptions {
}
