// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: extension point given the container's activity results.
package com.alibaba.ariver.app.api.point.activity;

import android.content.Intent;
import com.alibaba.ariver.kernel.api.extension.Extension;

public interface ActivityResultPoint extends Extension {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
