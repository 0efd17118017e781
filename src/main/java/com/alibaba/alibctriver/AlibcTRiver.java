/*
 * Wraps the Triver mini-app SDK for the trade SDK: a lazily created singleton initializes the SDK
 * once, opens apps, or renders them into a host activity as an embedded view. Both launch paths
 * build a Bundle from the shared AlibcTradeContext parameters. Rendering adapts the SDK's view
 * holder and callbacks onto the trade SDK's component callback, and PushPagePointImpl lets the
 * intercept center and registered navigators take over page pushes and mini-program navigation.
 */
package com.alibaba.alibctriver;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.alibcprotocol.BCErrorEnum;
import com.alibaba.alibcprotocol.TRiverConstant;
import com.alibaba.alibcprotocol.base.AlibcTradeContext;
import com.alibaba.alibcprotocol.callback.AlibcComponentReRenderCallback;
import com.alibaba.alibcprotocol.container.callback.AlibcComponentViewHolder;
import com.alibaba.alibcprotocol.manager.AlibcInterceptCenter;
import com.alibaba.alibcprotocol.utils.AlibcProtocolUtils;
import com.alibaba.alibctriver.proxy.AlibcTriverLogger;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.baichuan.trade.common.utils.AlibcLogger;
import com.alibaba.triver.kit.api.TinyApp;
import com.alibaba.triver.kit.api.point.PushPagePoint;
import com.alibaba.triver.open.TriverRenderCallback;
import com.alibaba.triver.open.TriverSDK;
import com.alibaba.triver.open.container.OpenEmbedViewHolder;

public class AlibcTRiver {
    private static final String TAG = AlibcTRiver.class.getSimpleName();
    /**
     * Set only after AlibcTriverSDK.init returns without throwing; it guards against repeat init
     * calls.
     */
    private boolean initialized;

    private AlibcTRiver() {

    }

    public static AlibcTRiver getInstance() {
        // The JVM initializes the holder class on first access, so the instance is created once,
        // lazily.
        return AlibcTRiver.SingletonHolder.INSTANCE;
    }

    /**
     * Returns ALREADY_INITIALIZED on repeat calls and ERROR with the exception message when init
     * throws. Success or failure reported later through the callback is only logged and does not
     * change the returned status.
     */
    public InitResult2 init() {
        if (this.initialized) {
            return new InitResult2(InitResult2.STATUS_ALREADY_INITIALIZED);
        } else {
            try {
                AlibcTriverSDK.init(AlibcTradeCommon.context, new AlibcTriverSDK.InitCallback() {
                    @Override
                    public void onSuccess() {
                        AlibcLogger.i(TAG, "triver sdk init success");
                    }

                    @Override
                    public void onFailure(String code, String msg) {
                        AlibcLogger.e(TAG, "triver sdk init fail: code = " + code + ", msg = " + msg);
                    }
                });
            } catch (Exception e) {
                AlibcLogger.e(TAG, "triver sdk init exception: " + e.getMessage());
                InitResult2 error = new InitResult2(InitResult2.STATUS_ERROR);
                error.message = e.getMessage();
                error.code = 7;
                return error;
            }

            this.initialized = true;
            return new InitResult2(InitResult2.STATUS_SUCCESS);
        }
    }

    /**
     * Builds the launch bundle from the trade context plus sessionId, clears the context's
     * activity and context fields, then opens the app with overridden lifecycle steps.
     */
    public void openTriverApp(Context context, String url, String sessionId) {
        Uri uri = Uri.parse(url);
        //添加额外参数
        Bundle bundle = createBundle();
        bundle.putString("sessionId", sessionId);
        //重置一些参数
        AlibcTradeContext.getInstance().mActivity = null;
        AlibcTradeContext.getInstance().context = null;
        AlibcTriverSDK.openApp(context, uri, bundle, new TriverSDK.a() {
            @Override
            public void a(Context context) {
                // Installs AlibcTriverLogger as the RVLogger proxy before delegating to the
                // inherited step.
                RVProxy.set(RVLogger.Proxy.class, new AlibcTriverLogger());
                super.a(context);
            }

            @Override
            public void b(Context context) {
                super.b(context);
                // Preload setup runs after the inherited step has completed.
                AlibcTriverSDK.initPreload();
            }

            @Override
            public void c(Context context) {
                super.c(context);
            }

            @Override
            public void d(Context context) {
                // Replaces the inherited step with a call to AlibcTriverSDK.initTbLive; super is
                // not called here.
                AlibcTriverSDK.initTbLive();
            }
        });
    }

    /**
     * Copies taoke, biz and show params from AlibcTradeContext into a new Bundle; a null context
     * yields an empty bundle.
     */
    public Bundle createBundle() {
        Bundle bundle = new Bundle();
        AlibcTradeContext context = AlibcTradeContext.getInstance();
        if (context != null) {
            AlibcProtocolUtils.addTaokeParams(bundle, context.taokeParams);
            AlibcProtocolUtils.addBizParams(bundle, context.bizParams);
            AlibcProtocolUtils.addShowParams(bundle, context.showParams);
        }
        return bundle;
    }

    /**
     * Renders the app embedded in the given activity and reports through reRenderCallback, which
     * also supplies the target width and height and an optional bundle saved from an earlier
     * render.
     */
    public void renderTriverApp(FragmentActivity activity, Uri uri,
                             final AlibcComponentReRenderCallback reRenderCallback) {

        Bundle bundle = createBundle();
        if (reRenderCallback.getRestoreBundle() != null) {
            // putAll runs after createBundle, so a restored key overrides the same key taken from
            // the trade context.
            bundle.putAll(reRenderCallback.getRestoreBundle());
        }

        TriverSDK.renderApp(activity, uri, bundle, new TriverRenderCallback() {
            @Override
            public void onSuccess(final OpenEmbedViewHolder holder) {
                if (reRenderCallback != null) {
                    if (holder != null) {
                        // Adapter that forwards each lifecycle call, the content view and the
                        // restore bundle straight to the SDK holder.
                        AlibcComponentViewHolder componentViewHolder = new AlibcComponentViewHolder() {
                            @Override
                            public View getContentView() {
                                return holder.getContentView();
                            }

                            @Override
                            public void onResume() {
                                holder.onResume();
                            }

                            @Override
                            public void onStop() {
                                holder.onStop();
                            }

                            @Override
                            public void onPause() {
                                holder.onPause();
                            }

                            @Override
                            public void onDestroy() {
                                holder.onDestroy();
                            }

                            @Override
                            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                                holder.onActivityResult(requestCode, resultCode, data);
                            }

                            @Override
                            public Bundle getRestoreBundle() {
                                return holder.getRestoreBundle();
                            }
                        };
                        reRenderCallback.onSuccess(componentViewHolder);
                    } else {
                        // A success with no holder is reported as a failure with code AC_UNKNOWN
                        // and an empty message.
                        reRenderCallback.onFailure("AC_UNKNOWN", "");
                    }

                }
            }

            @Override
            public void onRefresh() {
                if (reRenderCallback != null) {
                    reRenderCallback.onRefresh();
                }
            }

            @Override
            public void onFailure(String code, String msg) {
                if (reRenderCallback != null) {
                    reRenderCallback.onFailure(code, msg);
                }

            }

            @Override
            public int getWidth() {
                // With no callback, the SDK is given 0 for both dimensions.
                return reRenderCallback != null ? reRenderCallback.getWidth(): 0;
            }

            @Override
            public int getHeight() {
                return reRenderCallback != null ? reRenderCallback.getHeight() : 0;
            }
        });
    }

    /**
     * Result of init: status holds one of the three constants, while code and message carry error
     * detail.
     */
    public static class InitResult2 {
            public static final int STATUS_SUCCESS = 0;
            public static final int STATUS_ERROR = 1;
            public static final int STATUS_ALREADY_INITIALIZED = 2;
        public int code;
        public String message;

        public int status;

        /**
         * This constructor always marks the result as an error.
         */
        public InitResult2(int code, String msg) {
            this.status = STATUS_ERROR;
            this.code = code;
            this.message = msg;
        }

        /**
         * Leaves code at 0 and message null.
         */
        public InitResult2(int status) {
            this.status = status;
        }
    }

    /**
     * Page-push extension point that routes target URLs through AlibcInterceptCenter and the
     * registered navigators.
     */
    public static class PushPagePointImpl implements PushPagePoint {

        @Override
        public boolean pushPage(Page page, String targetUrl) {
            // The start params' triverOverParams bundle is passed as launch options, with scene
            // "page".
            if (AlibcInterceptCenter.shouldInterceptToLaunch(targetUrl, page.getApp().getStartParams().getBundle("triverOverParams"), "page")) {
                // ORs the interceptor flag into BC_LINK_CODE so that bits set earlier are kept;
                // for example, flags 1 and 2 combine to 3.
                TRiverConstant.BC_LINK_CODE = BCErrorEnum.PAGE_INTERCEPTOR_LAUNCH.getValue() | TRiverConstant.BC_LINK_CODE;
                return true;
            }
            return false;
        }

        /**
         * An empty URL returns false, and a mini-app URL returns the intercept decision. For other
         * URLs that are not intercepted, each registered navigator gets the URL with the page's
         * activity and the method returns true; if intercepted, it returns false.
         */
        @Override
        public boolean navigateToMiniProgram(Page page, String targetUrl) {
            if (TextUtils.isEmpty(targetUrl)) {
                AlibcLogger.e(TAG, "navigateToOutside url is null");
                return false;
            }
            boolean isMiniapp = AlibcProtocolUtils.verifyMiniappUrl(targetUrl);
            Bundle launchOptions = page.getApp().getStartParams().getBundle("triverOverParams");
            if (isMiniapp) {
                return AlibcInterceptCenter.shouldInterceptToLaunch(targetUrl, launchOptions, "miniprogram");
            }
            if(!AlibcInterceptCenter.shouldInterceptToLaunch(targetUrl, launchOptions, "miniprogram")){
                for (AlibcNavigateCenter.IUrlNavigate urlNavigate : AlibcNavigateCenter.getNavigateUrlList()) {
                    // Each navigator is called only when the page has an activity, and the true
                    // returned below does not depend on these calls.
                    if(page != null && page.getPageContext() != null && page.getPageContext().getActivity()!= null){
                        urlNavigate.openUrl(page.getPageContext().getActivity(),targetUrl);
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        public boolean switchTab(TinyApp tinyApp, String targetUrl) {
            // Tab switches are never taken over.
            return false;
        }

        @Override
        public void onInitialized() {

        }

        @Override
        public void onFinalized() {

        }
    }

    private static class SingletonHolder {
        private static AlibcTRiver INSTANCE = new AlibcTRiver();

        private SingletonHolder() {
        }
    }
}
