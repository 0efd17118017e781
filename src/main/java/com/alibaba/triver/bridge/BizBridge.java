/*
 * Handles page-facing bridge actions: sharing, keeping an action-sheet description, hiding
 * title-bar menu items, and returning a hashed device id. shareTinyAppMsg turns request parameters
 * into an IShareProxy.ShareInfo. If no URL is given, it builds one from the current page, then
 * hands the result to the share proxy, and the listener reports the outcome through a local
 * broadcast. The title-bar actions run on the UI executor and only work when the page's title bar
 * is a TriverTitleBar wrapper. The other actions run on the IDLE executor. Through AutoCallback,
 * each method's return value becomes the bridge response.
 */
package com.alibaba.triver.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.AutoCallback;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.UrlUtils;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.app.AppNavigator;
import com.alibaba.triver.app.PageLaunchContext;
import com.alibaba.triver.app.TriverAppContext;
import com.alibaba.triver.content.TriverTitleBar;
import com.alibaba.triver.kit.api.model.ActionSheetCache;
import com.alibaba.triver.kit.api.proxy.IShareProxy;
import com.alibaba.triver.kit.api.proxy.IUserTrackProxy;
import com.alibaba.triver.kit.api.widget.ITitleBar;
import com.alibaba.triver.kit.api.widget.action.IHideableAction;
import com.alibaba.triver.kit.api.widget.action.IMenuAction;
import com.alibaba.triver.utils.CommonUtils;

public class BizBridge implements BridgeExtension {
    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse shareTinyAppMsg(@BindingParam("title") String title,
                                          @BindingParam("desc") String desc,
                                          @BindingParam("imageUrl") String imageUrl,
                                          @BindingParam("path") String subPath,
                                          @BindingParam("content") String content,
                                          @BindingParam("bgImgUrl") String bgImgUrl,
                                          @BindingParam("url") String url,
                                          @BindingParam("targets") JSONArray targets,
                                          @BindingParam("extraParams") JSONObject extraParams,
                                          @BindingParam("type") String type,
                                          @BindingParam("from") String origin,
                                          @BindingParam("page") String path,
                                          @BindingParam("bizcode") String bizCode,
                                          @BindingNode(Page.class) final Page page,
                                          @BindingApiContext ApiContext apiContext) {
        // Later steps read the app, its context and the page context without further checks, so a
        // missing link in that chain returns an error here.
        if (page == null || page.getApp() == null || page.getApp().getAppContext() == null) {
            return BridgeResponse.UNKNOWN_ERROR;
        }

        IShareProxy.ShareInfo shareInfo = new IShareProxy.ShareInfo();
        shareInfo.title = title;
        shareInfo.desc = desc;
        shareInfo.imageUrl = imageUrl;
        shareInfo.extraParams = extraParams;
        // Only the origin "menu" marks the share as started from the frame menu. Any other value,
        // including null, counts as an API call.
        shareInfo.from = TextUtils.equals(origin, "menu") ?
                IShareProxy.ShareInfo.FROM_FRAME : IShareProxy.ShareInfo.FROM_API;
        shareInfo.originFrom = origin;
        // The "page" parameter wins over "path" when both are present.
        shareInfo.path = TextUtils.isEmpty(path) ? subPath : path;
        shareInfo.url = url;
        shareInfo.content = content;
        shareInfo.bgImgUrl = bgImgUrl;
        // shareType is set only when extraParams are present. In that case an empty type becomes
        // "default".
        if (extraParams != null) {
            shareInfo.shareType = TextUtils.isEmpty(type) ?
                    "default" : type;
        } else {
            shareInfo.shareType = null;
        }
        shareInfo.targets = targets;

        App app = page.getApp();
        AppModel appModel = app.getData(AppModel.class);
        // The caller's bizCode is passed on only when the app has no permission model. When it has
        // one, an empty string is sent.
        shareInfo.bizCode = appModel.getPermissionModel() == null ? bizCode : "";

        final PageLaunchContext pageLaunchContext = new PageLaunchContext(page, new AppNavigator(page.getApp()));

        // With no explicit url, the share URL is built from a path. The path is taken from the
        // request or from the current page.
        if (TextUtils.isEmpty(shareInfo.url)) {
            if (TextUtils.isEmpty(shareInfo.path)) {
                // Falls back to the fragment of the current page URI, which is where
                // getUrlFragment finds the page path.
                shareInfo.path = getUrlFragment(page.getPageURI());

                // For a home page that is the first tab, or a home page that is not a tab page at
                // all, the path is cleared. The share then points at the app itself rather than a
                // specific page.
                if (pageLaunchContext.isHomePage() && pageLaunchContext.isFirstTab()) {
                    shareInfo.path = null;
                }

                if (pageLaunchContext.isHomePage() && !pageLaunchContext.isTabPage()) {
                    shareInfo.path = null;
                }

            }

            // extraParams are put into the generated URL only for menu shares. API shares get a
            // URL built from the path alone.
            shareInfo.url = CommonUtils.getSharedUrl(pageLaunchContext.getApp(),
                    shareInfo.path, TextUtils.equals(origin, "menu") ? shareInfo.extraParams : null).toString();
        } else {
            // An explicit url takes priority, and the path is dropped so the share carries only
            // one target.
            shareInfo.path = null;
        }

        RVProxy.get(IShareProxy.class).share(page.getPageContext().getActivity(), pageLaunchContext, shareInfo, new IShareProxy.IShareListener() {
            @Override
            public void onShare() {
                AppNavigator appNavigator = new AppNavigator(page.getApp());
                // apiContext may be null, in which case the spm lookup gets a null activity.
                Activity activity = (apiContext != null) ? apiContext.getActivity() : null;
                CommonUtils.monitorApp("TRVTbApiPage", "TRVShare", page.getApp().getAppId(), CommonUtils.getSpm(activity, appNavigator.getStartUrl()));
                Intent intent = new Intent("com.taobao.triver.api.taobao.onShare.Broadcast");
                intent.putExtra("app_id", page.getApp().getAppId());
                // Only the success broadcast carries result_code RESULT_OK. The failure broadcast
                // below carries only app_id, so receivers can tell the two apart by whether
                // result_code is present.
                intent.putExtra("result_code", Activity.RESULT_OK);
                LocalBroadcastManager.getInstance(page.getPageContext().getActivity()).sendBroadcast(intent);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Intent intent = new Intent("com.taobao.triver.api.taobao.onShare.Broadcast");
                intent.putExtra("app_id", page.getApp().getAppId());
                LocalBroadcastManager.getInstance(page.getPageContext().getActivity()).sendBroadcast(intent);
            }

            @Override
            public void onShareFinish(boolean ret) {

            }
        });
        // This response is built as soon as share() is called. shareResult true therefore means
        // the request was handed to the proxy, not that sharing finished.
        JSONObject data = new JSONObject();
        data.put("shareResult", true);
        return new BridgeResponse(data);
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse setActionSheet(@BindingParam("menuList") JSONArray menuList,
                                         @BindingParam("menuTitle") String menuTitle,
                                         @BindingParam("menuExtra") JSONObject menuExtra,
                                         @BindingNode(Page.class) Page page) {
        if (page == null || page.getApp() == null || page.getApp().getAppContext() == null) {
            return BridgeResponse.UNKNOWN_ERROR;
        }
        // The cache is kept on the app context and keyed by class, so later calls from any page of
        // the same app reach the same object.
        ActionSheetCache cache = ((TriverAppContext) page.getApp().getAppContext()).getCache(ActionSheetCache.class);
        if (cache == null) {
            cache = new ActionSheetCache();
        }
        cache.add("menuList", menuList);
        cache.add("menuTitle", menuTitle);
        cache.add("menuExtra", menuExtra);
        ((TriverAppContext) page.getApp().getAppContext()).putCache(ActionSheetCache.class, cache);
        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse hideOptionMenuItem(@BindingParam("name") String name,
                                             @BindingNode(Page.class) Page page) {
        if (page.getPageContext() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        ITitleBar titleBar = ((TriverTitleBar) page.getPageContext().getTitleBar()).getTitleBar();
        if (titleBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        // Only the name "backToHome" is supported. It hides the back-to-home action and removes
        // the HOME menu entry. Any other name returns FORBIDDEN_ERROR, and nothing changes.
        if ("backToHome".equals(name)) {
            IHideableAction hideableAction = titleBar.getAction(IHideableAction.class);
            if (hideableAction != null) {
                hideableAction.hide();
            }
            IMenuAction menuAction = titleBar.getAction(IMenuAction.class);
            if (menuAction != null) {
                menuAction.removeItem(IMenuAction.MENU_TYPE.HOME);
            }
            return BridgeResponse.SUCCESS;
        }
        return BridgeResponse.FORBIDDEN_ERROR;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.UI)
    public BridgeResponse hideShareMenu(@BindingNode(Page.class) final Page page) {
        if (page.getPageContext() == null || !(page.getPageContext().getTitleBar() instanceof TriverTitleBar)) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        ITitleBar titleBar = ((TriverTitleBar) page.getPageContext().getTitleBar()).getTitleBar();
        if (titleBar == null) {
            return BridgeResponse.FORBIDDEN_ERROR;
        }
        // If the title bar has no menu action, there is nothing to remove and the call still
        // succeeds.
        IMenuAction menuAction = titleBar.getAction(IMenuAction.class);
        if (menuAction != null) {
            menuAction.removeItem(IMenuAction.MENU_TYPE.SHARE);
        }
        return BridgeResponse.SUCCESS;
    }

    @ActionFilter
    @AutoCallback
    @ThreadType(ExecutorType.IDLE)
    public BridgeResponse getDeviceId(
            @BindingApiContext ApiContext apiContext) {
        IUserTrackProxy userTrackProxy = RVProxy.get(IUserTrackProxy.class);
        if (userTrackProxy != null) {
            // The id is the md5 of a fixed prefix joined with the utdid. The raw utdid is never
            // returned, and the same utdid always gives the same deviceId.
            String deviceId = com.alibaba.triver.kit.api.utils.CommonUtils.md5("Triver"
                    + userTrackProxy.getUtdid(apiContext.getAppContext()));
            JSONObject data = new JSONObject();
            data.put("deviceId", deviceId);
            data.put("success", true);
            return new BridgeResponse(data);
        }
        // Error code 5 is returned when no IUserTrackProxy is registered.
        return BridgeResponse.newError(5, "api not implement");
    }

    private String getUrlFragment(String url) {
        // Returns the part after '#'. For example, a URL ending in "#pages/index/index" gives
        // "pages/index/index". It returns null when parsing fails.
        Uri u = UrlUtils.parseUrl(url);
        if (u != null) {
            return u.getFragment();
        }
        return null;
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    @Override
    public Permission permit() {
        return null;
    }

}
