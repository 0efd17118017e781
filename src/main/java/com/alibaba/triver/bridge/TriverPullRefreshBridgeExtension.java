/*
 * Bridge actions that control a page's pull-to-refresh and set its background colour and
 * background text style; each one runs on the UI thread. Every action walks from page to page
 * context to page container. It acts only when that container is a TriverPageContainer;
 * setBackgroundColor also accepts an EmbedPageContext. Otherwise the action answers with an error.
 * Each result goes back through the BridgeCallback, which is null-checked before every response.
 * startPullDownRefresh also reads the page's start parameters, so a refresh starts only on pages
 * launched with pullRefresh on and canPullDown not turned off.
 */
package com.alibaba.triver.bridge;

import android.graphics.Color;
import android.view.View;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.view.EmbedPageContext;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.annotation.ThreadType;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.triver.R;
import com.alibaba.triver.container.TriverPageContainer;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.triver_render.render.WMLTRWebView;

import java.util.HashMap;

public class TriverPullRefreshBridgeExtension implements BridgeExtension {
    /**
     * Log tag used by setBackgroundColor when it logs a caught exception.
     */
    private static final String TAG = "TriverPullRefreshBridge";

    /**
     * The extension keeps no state of its own, so the lifecycle hooks have nothing to set up or
     * release.
     */
    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }

    /**
     * Starts the container's refresh indicator. The start-parameter gates are checked before the
     * container type, and every failure is reported with error code 5. A gate stops the method
     * early only when a callback is present.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void startPullDownRefresh(@BindingApiContext ApiContext apiContext, @BindingNode(Page.class) Page page,
        @BindingCallback BridgeCallback aBridgeCallback) {
        // With no page or no start parameters, pullRefresh falls back to false, so such a request
        // is rejected with the pull-refresh error.
        boolean pullRefresh = page != null && page.getStartParams() != null
                ? (Boolean) page.getStartParams().get("pullRefresh") : false;
        // With no page or no start parameters, canPullDown falls back to true, so only an explicit
        // false in the start parameters blocks the refresh.
        boolean canPullDown = page != null && page.getStartParams() != null
                ? (Boolean) page.getStartParams().get("canPullDown") : true;
        if (!pullRefresh && null != aBridgeCallback) {
            aBridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                    InternationalUtil.getString(apiContext, R.string.triver_bridge_pull_refresh_error)));
            return;
        }

        if(!canPullDown && null != aBridgeCallback) {
            aBridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                InternationalUtil.getString(apiContext, R.string.triver_bridge_canpulldown_error)));
            return;
        }

        if (null != page && null != page.getPageContext() && null != page.getPageContext().getPageContainer()
            ) {
            // Only TriverPageContainer offers startRefreshing. Any other container gets the same
            // pulldown error as a missing page, context or container.
            if(page.getPageContext().getPageContainer() instanceof TriverPageContainer) {
                ((TriverPageContainer)page.getPageContext().getPageContainer()).startRefreshing();
                if (null != aBridgeCallback) {
                    aBridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
                }
            } else {
                if (null != aBridgeCallback) {
                    aBridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                            InternationalUtil.getString(apiContext, R.string.triver_bridge_pulldown_error)));
                }
            }
        } else {
            if (null != aBridgeCallback) {
                aBridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_pulldown_error)));
            }
        }
    }

    /**
     * Ends a running refresh through stopRefreshing. Unlike startPullDownRefresh, it does not read
     * the start parameters, so it works on any page backed by a TriverPageContainer. Every other
     * case answers code 5 with the "no support" message.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void restorePullToRefresh(@BindingApiContext ApiContext apiContext, @BindingParam("canPullDown")
        Boolean canPullDown, @BindingNode(Page.class) Page page,
                                     @BindingCallback BridgeCallback bridgeCallback) {
        if (null != page && null != page.getPageContext() && null != page.getPageContext().getPageContainer()
            ) {
            if(page.getPageContext().getPageContainer() instanceof TriverPageContainer) {
                ((TriverPageContainer)page.getPageContext().getPageContainer()).stopRefreshing();
                if(null != bridgeCallback) {
                    bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
                }
            } else if (null != bridgeCallback){
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_pulldown_no_support)));
            }
        } else {
            //暂不支持.
            if (null != bridgeCallback) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_pulldown_no_support)));
            }
        }
    }

    /**
     * Passes the flag and the page to the container's updateRefreshState, which decides how
     * pull-down is enabled or disabled. Any page that lacks a TriverPageContainer gets the
     * settings error with code 5.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void setCanPullDown(@BindingApiContext ApiContext apiContext, @BindingParam("canPullDown")
        boolean canPullDown, @BindingNode(Page.class) Page page, @BindingCallback BridgeCallback bridgeCallback) {
        if(null != page && null != page.getPageContext() &&
                null != page.getPageContext().getPageContainer()
                && page.getPageContext().getPageContainer() instanceof TriverPageContainer) {
            ((TriverPageContainer)page.getPageContext().getPageContainer()).updateRefreshState(canPullDown, page);
            if(null != bridgeCallback) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
            }
        } else {
            if (null != bridgeCallback) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(5,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_setting_error)));
            }
        }
    }

    /**
     * Has two paths. For a TriverPageContainer it paints the web view's core view and then lets
     * the container parse and apply the string; the container's boolean result picks success or
     * error 6. For an EmbedPageContext it parses the colour itself and paints the container view.
     * Anything else falls through to error 1.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void setBackgroundColor(@BindingApiContext ApiContext apiContext, @BindingParam("backgroundColor")
        String backgroundColorString, @BindingNode(Page.class) Page page,
                                   @BindingCallback BridgeCallback bridgeCallback) {
        try {
            if (null != page && null != page.getPageContext() && null != page.getPageContext().getPageContainer()
                    ) {
                if (page.getPageContext().getPageContainer() instanceof TriverPageContainer) {
                    // The render web view is found by its fixed view id inside the container's
                    // view, not through the page.
                    View theRenderView = page.getPageContext().getPageContainer().getView().findViewById(R.id.triver_webview_id);
                    // The core view is painted only when the found view is a WMLTRWebView with a
                    // core view. An unparseable string makes Color.parseColor throw here, before
                    // the container is asked, and the outer catch turns that into error 1.
                    if (theRenderView instanceof WMLTRWebView && ((WMLTRWebView) theRenderView).getCoreView() != null) {
                        ((WMLTRWebView) theRenderView).getCoreView().setBackgroundColor(Color.parseColor(backgroundColorString));
                    }
                    boolean result = ((TriverPageContainer)page.getPageContext().getPageContainer()).setPageBackgroundColorFromString(backgroundColorString);
                    if (null != bridgeCallback && result) {
                        bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
                    } else if (null != bridgeCallback) {
                        bridgeCallback.sendBridgeResponse(BridgeResponse.newError(6,
                                InternationalUtil.getString(apiContext, R.string.triver_bridge_java_error)));
                    }
                    // Returning here keeps the generic error 1 below from being sent as a second
                    // response.
                    return;
                } else if (page.getPageContext().getPageContainer() instanceof EmbedPageContext) {
                    // Color.parseColor throws IllegalArgumentException for an unknown colour
                    // string. A null string or a null view ends in the NullPointerException
                    // branch. Both answer error 6 with the same message.
                    try {
                        page.getPageContext().getPageContainer().getView().setBackgroundColor(Color.parseColor(backgroundColorString));

                        if (null != bridgeCallback) {
                            bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
                        }
                    } catch (IllegalArgumentException ee) {
                        RVLogger.e(TAG, ee);
                        if (null != bridgeCallback) {
                            bridgeCallback.sendBridgeResponse(BridgeResponse.newError(6,
                                    "设置异常，请检查入参"));
                        }
                    } catch (NullPointerException e) {
                        RVLogger.e(TAG, e);
                        if (null != bridgeCallback) {
                            bridgeCallback.sendBridgeResponse(BridgeResponse.newError(6,
                                    "设置异常，请检查入参"));
                        }
                    }
                    return;
                }
            }
            // Reached when the page chain is incomplete or the container is neither of the two
            // supported types.
            if (null != bridgeCallback) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(1,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_bgcolor_setting_error)));
            }
        } catch (Exception e) {
            // The outer catch adds the exception's text to the localized prefix, so the caller
            // sees the underlying failure.
            RVLogger.e(TAG, e);
            if (null != bridgeCallback) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(1,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_error_prefix) + e));
            }
        }
    }

    /**
     * The container returns a map with a Boolean "success" entry and an optional "errorMsg" entry.
     * A failure is reported as code 3, and a page without a TriverPageContainer gets code 1.
     */
    @ActionFilter
    @ThreadType(ExecutorType.UI)
    public void setBackgroundTextStyle(@BindingApiContext ApiContext apiContext, @BindingParam("textStyle")
        String textStyle, @BindingNode(Page.class) Page page,
                                       @BindingCallback BridgeCallback bridgeCallback) {
        if (null != page && null != page.getPageContext() && null != page.getPageContext().getPageContainer()
                && page.getPageContext().getPageContainer() instanceof TriverPageContainer) {

            HashMap result = ((TriverPageContainer)page.getPageContext().getPageContainer()).
                    setBackgroundTextStyle(textStyle);
            boolean success = (Boolean) result.get("success");
            if (null != bridgeCallback && success) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.SUCCESS);
            } else if (null != bridgeCallback) {
                String defaultMsg = InternationalUtil.getString(apiContext, R.string.triver_bridge_loading_page_bgcolor_setting_error);
                // The container's errorMsg wins over the default text whenever the key is present;
                // a key that maps to null becomes the text "null" through String.valueOf.
                String errorMsg =  result.containsKey("errorMsg") ? String.valueOf(result.get("errorMsg")) : defaultMsg;
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(3, errorMsg));
            }
        } else {
            if (null != bridgeCallback) {
                bridgeCallback.sendBridgeResponse(BridgeResponse.newError(1,
                        InternationalUtil.getString(apiContext, R.string.triver_bridge_loading_page_bgcolor_setting_error)));
            }
        }
    }

    /**
     * No Permission object is supplied for these actions.
     */
    @Override
    public Permission permit() {
        return null;
    }
}
