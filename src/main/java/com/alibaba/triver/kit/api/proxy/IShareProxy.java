/*
 * Shares a ShareInfo from a page through the host and reports progress to IShareListener.
 * Constants name a broadcast action and two key names declared with it.
 */
package com.alibaba.triver.kit.api.proxy;

import android.content.Context;

import com.alibaba.ariver.kernel.api.annotation.DefaultImpl;
import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.Page;

@DefaultImpl("com.alibaba.triver.kit.api.proxy.impl.DefaultShareProxyImpl")
public interface IShareProxy extends Proxiable {
    /**
     * RESULT_CODE and APP_ID are key names declared alongside this action.
     */
    String ACTION_ON_SHARE = "com.taobao.triver.api.taobao.onShare.Broadcast";
    String RESULT_CODE = "result_code";
    String APP_ID = "app_id";

    void share(Context context, Page page, ShareInfo shareInfo, IShareListener listener);


    /**
     * onShare and onShareFinish report a share attempt, and onFail carries an integer code and a
     * status string.
     */
    interface IShareListener {
        void onShare();

        void onShareFinish(boolean result);

        void onFail(int errorCode, String status);
    }

    /**
     * Plain data holder with public fields; callers fill in only what the share needs.
     */
    class ShareInfo {
        public String title; //标题
        public String imageUrl; //图片
        public String url; // 链接
        public String desc; //描述
        public String content; //分享语
        public String bgImgUrl; //背景图

        public String bizCode; //当前bizCode
        public String originFrom; //信息是从网关或者prepareUI
        public String shareType; //环境
        public JSONArray targets; //分享渠道
        public String path;
        /**
         * Stays 0 unless the caller sets FROM_FRAME (1) or FROM_API (2).
         */
        public int from = 0;// 调用来源 0：没有设置来源 1：frame 2：API
        public JSONObject extraParams;

        public static final int FROM_FRAME = 1;
        public static final int FROM_API = 2;
    }

}
