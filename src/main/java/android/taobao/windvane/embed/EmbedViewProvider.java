/*
 * Provides the embed service that builds embedded views on request. createEmbedView reads viewType
 * and an optional bridgeId from the config's object parameters and asks WVEVManager for a matching
 * view. It then registers that view with the container for parameter, state and visibility
 * changes. When viewType is absent or the manager returns null, an EmptyEmbedView placeholder is
 * returned instead, so callers never get null. The enabled flag is only stored and reported here;
 * view creation does not read it.
 */
package android.taobao.windvane.embed;

import android.taobao.windvane.extra.service.EmbedService;
import android.taobao.windvane.ui.EmbedBridge;
import android.taobao.windvane.util.TaoLog;

import com.uc.webview.export.extension.EmbedViewConfig;
import com.uc.webview.export.extension.IEmbedView;
import com.uc.webview.export.extension.IEmbedViewContainer;

import java.util.Map;

/**
 * 用于提供EV服务的类
 */
public class EmbedViewProvider implements EmbedService {

    private boolean enabled;

    public EmbedViewProvider(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * 生成一个EV
     *
     * @param embedViewConfig EV信息
     * @param container EV的父容器
     * @param bridge WV的Bridge
     * @return 生成的 IEmbedView
     */
    @Override
    public IEmbedView createEmbedView(EmbedViewConfig embedViewConfig, IEmbedViewContainer container, EmbedBridge bridge) {
        BaseEmbedView embedView = null;
        String viewType;
        String key = "viewType";
        Map map = embedViewConfig.mObjectParam;
        // 根据mObjectParam中的viewType值创建对应的EV
        if (map != null && map.containsKey(key)) {
            TaoLog.i("EmbedView", "get EmbedView");
            viewType = (String) map.get(key);
            // Without a bridgeId entry, WVEVManager receives the empty string as the page id.
            String pageId = "";
            if (map.containsKey("bridgeId")) {
                pageId = (String) map.get("bridgeId");
            }
            embedView = WVEVManager.createEV(pageId, viewType, bridge, embedViewConfig);
            if (embedView != null) {
                // All three listeners are set before the view is returned, so the view receives
                // every later change the container reports.
                container.setOnParamChangedListener(embedView);
                container.setOnStateChangedListener(embedView);
                container.setOnVisibilityChangedListener(embedView);
                return embedView;
            } else {
                TaoLog.e("EmbedView", "failed to create embedView");
            }
        } else {
            TaoLog.e("EmbedView", "viewType should not be lost");
        }

        // 创建失败时，返回一个基类为BaseEmbedView但本身不显示任何内容的EV
        EmptyEmbedView emptyEmbedView = new  EmptyEmbedView();
        emptyEmbedView.init("", "empty", bridge, null);
        return emptyEmbedView;
    }
}
