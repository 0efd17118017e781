/*
 * Adapts DWContext's video config query to the media layer's query interface. queryVideo asks the
 * context for config data and translates the DWResponse into a MediaVideoResponse for the
 * listener. When a success carries data, the config object is stored on the context first.
 */
package com.taobao.avplayer;

import com.taobao.avplayer.core.model.DWResponse;
import com.taobao.avplayer.common.NetworkCallback;
import com.taobao.mediaplay.adapter.MediaVideoQueryAdapter;
import com.taobao.mediaplay.adapter.MediaVideoQueryListener;
import com.taobao.mediaplay.model.MediaVideoResponse;

public class VideoQueryAdapter implements MediaVideoQueryAdapter {
    DWContext context;

    public VideoQueryAdapter(DWContext context) {
        this.context = context;
    }

    @Override
    public void queryVideo(final MediaVideoQueryListener listener) {
        context.queryVideoConfigData2(new NetworkCallback() {

            @Override
            public void onSuccess(DWResponse response) {
                if (response != null && response.data != null) {
                    // Stored before the listener runs, so the listener already sees the new config
                    // on the context.
                    context.setDWConfigObject(new DWConfigObject(response.data));
                }
                if (listener != null) {
                    MediaVideoResponse callBackResponse = new MediaVideoResponse();
                    // A null response still yields an empty MediaVideoResponse, so a non-null
                    // listener is still called.
                    if (response != null) {
                        callBackResponse.data = response.data;
                        callBackResponse.errorCode = response.errorCode;
                        callBackResponse.errorMsg = response.errorMsg;
                    }
                    listener.onSuccess(callBackResponse);
                }
            }

            @Override
            public void onError(DWResponse response) {
                if (listener != null) {
                    // Errors copy the same three fields but never update the context's config.
                    MediaVideoResponse callBackResponse = new MediaVideoResponse();
                    if (response != null) {
                        callBackResponse.data = response.data;
                        callBackResponse.errorCode = response.errorCode;
                        callBackResponse.errorMsg = response.errorMsg;
                    }
                    listener.onError(callBackResponse);
                }
            }
        }, false);
    }
}
