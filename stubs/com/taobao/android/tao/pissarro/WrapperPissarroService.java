// Stand-in for the image picker library's service (com.taobao.android.tao.pissarro), not served: the
// picker's camera and album screens aren't here, so every open is cancelled (as a user backing out).
package com.taobao.android.tao.pissarro;

import android.content.Context;

import com.taobao.android.pissarro.external.Callback;
import com.taobao.android.pissarro.external.Config;
import com.taobao.android.pissarro.external.IService;

public class WrapperPissarroService implements IService {

    private final Context context;

    public WrapperPissarroService(Context context) {
        this.context = context;
    }

    @Override
    public void openCamera(Config config, Callback callback) {
        // onCancel runs here, before openCamera returns; the library's picker answers only later,
        // once the user leaves its screen. The same holds for the two opens below.
        callback.onCancel();
    }

    @Override
    public void openAlbum(Config config, Callback callback) {
        callback.onCancel();
    }

    @Override
    public void openCameraOrAlbum(Config config, Callback callback) {
        callback.onCancel();
    }
}
