/*
 * Handles incoming push data for the mini-app container. When the IDE push switch is on, it
 * decodes the payload as JSON and checks that the message came from the mini-app IDE with a
 * non-empty url. It then opens that url through the router proxy, using a slide-in animation and
 * the best context it can find. The other callbacks of the base service have empty bodies.
 */
package com.alibaba.triver;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.app.ActivityOptionsCompat;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.IRouterProxy;
import com.taobao.accs.base.TaoBaseService;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class TRACCSService extends TaoBaseService implements Serializable {
    @Override
    public void onData(String dataId, String d, String host, byte[] data, ExtraInfo extraInfo) {
        try{
            if (TROrangeController.enableIDEPush()) {
                // The bytes are decoded with the platform default charset, and null data throws
                // here and is caught below.
                String s = new String(data);
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                JSONObject jsonObject = JSON.parseObject(s);
                // Three checks must all pass: both keys are present and from equals "miniapp_ide"
                // exactly. For example, {"from":"miniapp_ide","url":"x"} is routed, while a
                // payload without a url key or with another from value is ignored.
                if (jsonObject != null && jsonObject.containsKey("from") && jsonObject.containsKey("url") && TextUtils.equals("miniapp_ide", jsonObject.getString("from"))) {
                    String url = jsonObject.getString("url");
                    if (TextUtils.isEmpty(url)) {
                        return;
                    }
                    //拿Context的顺序为：topActivity->ApplicationContext
                    RVEnvironmentService environmentService = RVProxy.get(RVEnvironmentService.class);
                    if (environmentService == null)
                        return;
                    Context context = null;
                    WeakReference<Activity> topActivityRef = environmentService.getTopActivity();
                    if (topActivityRef == null || topActivityRef.get() == null) {
                        context = environmentService.getApplicationContext();
                    } else {
                        context = topActivityRef.get();
                    }
                    // The animation options are built against the chosen context, either the
                    // activity or the application, and are handed to the router as a bundle.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(context, R.anim.ariver_fragment_translate_in_left, R.anim.ariver_fragment_translate_out_left);
                    RVProxy.get(IRouterProxy.class).openURL(context,null, url, null, options.toBundle());
                }
            }
        }catch (Throwable e){
            // The catch covers the whole method, so bad JSON or any other exception is printed and
            // swallowed instead of leaving the push callback.
            e.printStackTrace();
        }

    }

    @Override
    public void onBind(String dataId, int code, ExtraInfo extraInfo) {

    }

    @Override
    public void onUnbind(String dataId, int code, ExtraInfo extraInfo) {

    }

    @Override
    public void onSendData(String dataId, String d, int code, ExtraInfo extraInfo) {

    }

    @Override
    public void onResponse(String dataId, String d, int code, byte[] data, ExtraInfo extraInfo) {

    }
}
