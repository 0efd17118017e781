// Stand-in for the image picker library (com.taobao.android.pissarro), not served: opens the picker.
package com.taobao.android.pissarro.external;

public interface IService {
    void openCamera(Config config, Callback callback);

    void openAlbum(Config config, Callback callback);

    void openCameraOrAlbum(Config config, Callback callback);
}
