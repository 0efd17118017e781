// Stand-in for the image picker library (com.taobao.android.pissarro), not served: told what was picked, or that nothing was.
package com.taobao.android.pissarro.external;

import java.util.List;

public interface Callback {
    void onComplete(List<Image> images);

    void onCancel();
}
