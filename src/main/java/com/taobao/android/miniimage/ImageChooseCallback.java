/*
 * Receives the picker's result and answers the script through JSContextAdapter. On completion,
 * each image path becomes an apFilePaths entry: an ap URL in Ariver mode, otherwise a
 * WMLFileManager relative path. The collected array is then sent with success. On cancel, the call
 * fails with USER_CANCELED and error code 11.
 */
package com.taobao.android.miniimage;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.utils.FileUtils;
import com.fentetra.mini_media_common.JSContextAdapter;
import com.taobao.android.pissarro.external.Callback;
import com.taobao.android.pissarro.external.Image;
import com.taobao.windmill.module.base.Status;
import com.taobao.windmill.rt.file.WMLFileManager;

import java.io.Serializable;
import java.util.List;

class ImageChooseCallback implements Callback, Serializable {

    private JSContextAdapter mContext;

    ImageChooseCallback(JSContextAdapter context) {
        mContext = context;
    }

    public void onComplete(List<Image> images) {
        JSONObject result = new JSONObject();
        JSONArray filePaths = new JSONArray();
        // An empty list still sends success, with an empty array.
        for (Image image : images) {
            String path;
            if(mContext.isAriverMode()) {
                path = FileUtils.filePathToApUrl(image.getPath(), "image");
            } else {
                path = WMLFileManager.getInstance().getRelativePath(image.getPath());
            }
            filePaths.add(path);
        }
        result.put("apFilePaths", filePaths);

        mContext.success(result);
    }

    public void onCancel() {
        JSONObject result = new JSONObject();
        // 11 has the same value as ImageBridge.ERROR_CODE_USER_CANCEL_OPERATION.
        result.put("error", 11);
        mContext.failed(Status.USER_CANCELED, result);
    }
}
