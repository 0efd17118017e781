/*
 * Builds a right-side interactive bar over the video player with a bag icon, an appreciate icon
 * and optional custom icons, and shows a goods list when the bag is tapped. The first bag tap
 * sends one network request. A successful reply is parsed into one shared item list, which feeds
 * three goods-list components, one per screen type. Their views are added as overlays to the
 * parent of the root layout and shown. Showing the list saves the video state and pauses playback.
 * Closing the list through the back key, a tip, the end of the video or closeViewEvent hides the
 * components and may resume playback. Video and screen callbacks keep the bar's visibility
 * current, and like/unlike events store callbacks that the inner response handlers answer once.
 */
package com.taobao.avplayer.playercontrol.goodslist;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.DWVideoScreenType;
import com.taobao.avplayer.SdkInfo;
import com.taobao.avplayer.VideoStateListener;
import com.taobao.avplayer.event.Event2;
import com.taobao.avplayer.event.EventCallback;
import com.taobao.avplayer.event.EventSubscriber;
import com.taobao.avplayer.event.EventType;
import com.taobao.avplayer.event.impl.CodeEvent1001;
import com.taobao.avplayer.event.impl.CodeEvent1002;
import com.taobao.avplayer.common.ResponseHandler;
import com.taobao.avplayer.common.NetworkCallback;
import com.taobao.avplayer.common.VideoEventCallback;
import com.taobao.avplayer.component.client.DWGoodsListComponent;
import com.taobao.avplayer.core.model.DWRequest;
import com.taobao.avplayer.core.model.DWResponse;
import com.taobao.avplayer.core.protocol.GoodsInfo;
import com.taobao.avplayer.playercontrol.hiv.GoodsListVisibility;
import com.taobao.interactive.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves as the click listener, video state listener, event subscriber, network
 * callback and goods-list callback, so the components, the network adapter and the player all call
 * back into the same shared fields.
 */
public class InteractiveGoodsListController implements View.OnClickListener, VideoStateListener, EventSubscriber<Event2>, VideoEventCallback, NetworkCallback, GoodsListCallback, GoodsActionListener {

    /**
     * Overlays such as the goods lists, the progress view and the tip view are added to this
     * layout's parent rather than to the layout itself, so that parent must be a ViewGroup.
     */
    private FrameLayout rootLayout;
    protected DWContext dwContext;
    /**
     * Makes the expose tracking in onShowInteract fire once per controller.
     */
    private boolean exposed;

    private LinearLayout container;

    private View bagIcon;
    private TextView bagText;
    private ImageView appreciateIcon;
    private TextView appreciateText;

    private LinearLayout upContainer;
    private LinearLayout bottomContainer;

    private DWGoodsListComponent normalComponent;
    private DWGoodsListComponent portraitComponent;
    private DWGoodsListComponent landscapeComponent;

    private View progressView;
    private View errorView;
    /**
     * A value of -1 means no state is saved; otherwise it holds the video state captured when the
     * list was first shown. restoreVideoState resets it to -1.
     */
    private int savedVideoState = -1;

    /**
     * Set by showGoodsList and never cleared, so later bag taps re-show the list that was already
     * built.
     */
    private boolean goodsListShown = false;
    /**
     * Set on the first bag tap and cleared only by onError, so a failed request is retried on the
     * next tap.
     */
    private boolean goodsListRequested = false;
    private boolean utExposed;
    private boolean appreciated;
    private boolean appreciateLiked = false;
    private boolean appreciatePending;
    private boolean countLoaded;
    private int appreciateCount;
    /**
     * Each callback is held until the matching response handler answers it once, and is then set
     * back to null.
     */
    private EventCallback<EventType> unlikeCallback;
    private EventCallback<EventType> likeCallback;

    public InteractiveGoodsListController(DWContext dwContext, FrameLayout rootLayout) {
        this.dwContext = dwContext;
        this.rootLayout = rootLayout;

        initViews();
        if (this.dwContext != null && this.dwContext.getVideo() != null) {
            this.dwContext.getVideo().addVideoStateListener(this);
        }
        this.dwContext.registerSubscriber(new CodeEvent1001(), this);
        this.dwContext.registerSubscriber(new CodeEvent1002(), this);
    }

    private void initViews() {
        if (dwContext == null) {
            return;
        }
        // Inflating with a null parent ignores the root layout params from the XML until the
        // caller attaches the view obtained from getContainer.
        container = (LinearLayout) LayoutInflater.from(dwContext.getActivity()).inflate(R.layout.dw_goodslist_icon_layout, null, false);
        appreciateIcon = (ImageView) container.findViewById(R.id.iv_appreciate);
        bagIcon = container.findViewById(R.id.iv_bag);
        bagText = (TextView) container.findViewById(R.id.tv_bag_text);
        appreciateText = (TextView) container.findViewById(R.id.tv_appreciate_text);
        upContainer = (LinearLayout) container.findViewById(R.id.ll_up);
        bottomContainer = (LinearLayout) container.findViewById(R.id.ll_bottom);
        bagIcon.setOnClickListener(this);
        appreciateIcon.setOnClickListener(this);
        bagText.setText("宝贝");

        // Without predisplay, every part of the bar starts hidden; otherwise updateBarVisibility
        // decides what to show.
        if (!dwContext.needPredisplayInteractiveRightBar()) {
            appreciateIcon.setVisibility(View.GONE);
            appreciateText.setVisibility(View.GONE);

            bagText.setVisibility(View.GONE);
            bagIcon.setVisibility(View.GONE);

            upContainer.setVisibility(View.GONE);
            bottomContainer.setVisibility(View.GONE);
        } else {
            updateBarVisibility();
        }
        // Custom icons are added after the visibility choice above, so a supplied icon forces its
        // container visible even when the predisplay branch hid it.
        Pair<View, ? extends ViewGroup.LayoutParams> rightIcon = dwContext.getRightIconAndLp(true);
        if (rightIcon != null) {
            upContainer.addView(rightIcon.first, rightIcon.second);
            upContainer.setVisibility(View.VISIBLE);
        }
        Pair<View, ? extends ViewGroup.LayoutParams> rightBottomIcon = dwContext.getRightIconAndLp(false);
        if (rightBottomIcon != null) {
            bottomContainer.addView(rightBottomIcon.first, rightBottomIcon.second);
            bottomContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Worked examples: 0 or a negative count gives the plain label; 9999 and 10000 print as digits
     * because the check is strictly greater than; 15000 gives "1.5万"; 990000 gives "99.0万";
     * 1000000 gives "99万+". The decimal separator follows the default locale.
     */
    private String formatAppreciateCount(int count) {
        if (count <= 0) {
            return "点赞";
        }
        if (count > 990000) {
            return "99万+";
        }
        if (count > 10000) {
            return String.format("%.1f", count / 10000f) + "万";
        }
        return String.valueOf(count);
    }

    /**
     * Does nothing unless the context allows interaction; the expose event carries the itemicon
     * object type.
     */
    public void onShowInteract() {
        if (dwContext.isShowInteractive()) {
            container.setVisibility(View.VISIBLE);
            updateBarVisibility();
            if (!exposed) {
                Map<String, String> exposeUtParams = new HashMap<>();
                exposeUtParams.put("interact_object_type", "itemicon");
                trackUt("Page_DWVideo_Button-videoShowInteract", "expose", null, dwContext.getUTParams(), exposeUtParams);
                exposed = true;
            }
        }
    }

    /**
     * The container is always made visible. The bag icon and text follow GoodsListVisibility.
     * Entry 0 of the custom list controls the upper container and entry 1 the bottom one, and a
     * missing entry hides its container. A null list leaves both containers as they were.
     */
    private void updateBarVisibility() {
        container.setVisibility(View.VISIBLE);
        if (GoodsListVisibility.isGoodsListVisible(dwContext, dwContext.getShowGoodsList(), dwContext.getGoodsListFullScreenShown(), dwContext.getOrangeGoodsListShown())) {
            bagIcon.setVisibility(View.VISIBLE);
            bagText.setVisibility(View.VISIBLE);
        } else {
            bagIcon.setVisibility(View.GONE);
            bagText.setVisibility(View.GONE);
        }
        if (dwContext.getShowCustomIconOrNotList() != null) {
            ArrayList<Boolean> showCustomIconOrNotList = dwContext.getShowCustomIconOrNotList();
            if (showCustomIconOrNotList.size() > 0 && showCustomIconOrNotList.get(0)) {
                upContainer.setVisibility(View.VISIBLE);
            } else {
                upContainer.setVisibility(View.GONE);
            }
            if (showCustomIconOrNotList.size() > 1 && showCustomIconOrNotList.get(1)) {
                bottomContainer.setVisibility(View.VISIBLE);
            } else {
                bottomContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The saved state is reset before closeViewEvent(false), so hiding the bar never resumes
     * playback.
     */
    public void hideInteract() {
        container.setVisibility(View.GONE);
        savedVideoState = -1;
        closeViewEvent(false);
    }

    /**
     * Does the same as hideInteract when predisplay is off, and otherwise only re-evaluates the
     * bar.
     */
    public void refreshInteract() {
        if (dwContext.needPredisplayInteractiveRightBar()) {
            updateBarVisibility();
        } else {
            container.setVisibility(View.GONE);
            savedVideoState = -1;
            closeViewEvent(false);
        }
    }

    @Override
    public void onClick(View v) {
        // First tap: hide any tip, show the spinner and request the list. Later taps re-show the
        // built list, or show the no-items tip if the list was never shown. The click is tracked
        // on every bag tap, whichever branch runs.
        if (v.getId() == bagIcon.getId()) {
            if (errorView != null) {
                errorView.setVisibility(View.GONE);
            }
            if (!goodsListRequested) {
                goodsListRequested = true;
                showProgress();
                requestGoodsList();
            } else {
                if (goodsListShown) {
                    showGoodsList();
                } else {
                    showTipView("当前视频无关联宝贝!");
                }
            }
            // ut
            Map<String, String> pointParam = new HashMap<>();
            pointParam.put("interact_object_type", "itemicon");
            pointParam.put("actionResult", "1");
            trackUt("DWVideo", "Button", "videoInteract", dwContext.getUTParams(), pointParam);
        } else if (v.getId() == appreciateIcon.getId()) {
            // 点赞
            refreshState();
        }
    }

    public void refreshState() {
    }

    /**
     * Any Throwable from removing the views is swallowed, so calling this more than once or after
     * teardown does not throw.
     */
    public void removeViews() {
        try {
            if (container != null && bagText != null) {
                container.removeView(bagText);
            }
            if (container != null && bagIcon != null) {
                container.removeView(bagIcon);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * 请求item信息
     */
    private void requestGoodsList() {
        // The reply is read as raw JSON from response.data by handleGoodsListResponse rather than
        // mapped to a response class.
        DWRequest request = new DWRequest();
        request.responseClass = null;
        request.apiName = "mtop.mediaplatform.interactive.video.itemlistsimple";
        request.apiVersion = "1.0";
        request.paramMap = new HashMap<>();
        // The numeric IDs are sent as decimal strings because the parameter map holds only
        // strings.
        request.paramMap.put("from", dwContext.mFrom);
        request.paramMap.put("userId", Long.toString(dwContext.mUserId));
        request.paramMap.put("sdkVersion", SdkInfo.VERSION);
        request.paramMap.put("interactiveVideoId", Long.toString(dwContext.mInteractiveId));
        request.paramMap.put("contentId", dwContext.mContentId);
        dwContext.mNetworkAdapter.sendRequest(this, request);
    }

    @Override
    public void onSuccess(DWResponse response) {
        handleGoodsListResponse(response);
    }

    @Override
    public void loadMore() {
    }

    /**
     * 商品展示信息处理
     */
    private void handleGoodsListResponse(DWResponse response) {
        // JSONObject.length() counts keys, so an empty object gets the same no-items tip as a
        // missing one.
        if (response == null || response.data == null || response.data.length() <= 0) {
            showTipView("当前视频无关联宝贝!");
        } else {
            JSONObject root = response.data;
            // Expects a top-level "result" array; a missing, non-array or empty value shows the
            // tip instead of building components.
            JSONArray result = root.optJSONArray("result") == null ? null : root.optJSONArray("result");
            if (result == null || result.length() == 0) {
                showTipView("当前视频无关联宝贝!");
            } else {
                int size = result.length();

                List<GoodsInfo> goodsListInfo = new ArrayList<>(size);
                // Entries that are not objects come back as null from optJSONObject and are passed
                // to GoodsInfo as they are.
                for (int i = 0; i < size; i++) {
                    JSONObject data = result.optJSONObject(i);
                    goodsListInfo.add(new GoodsInfo(data));
                }
                // All three components share one item list and differ only in screen type; each
                // receives this controller as both its action listener and its goods-list
                // callback.
                normalComponent = new DWGoodsListComponent(dwContext, goodsListInfo, false, false, DWVideoScreenType.NORMAL, this);
                normalComponent.setGoodsListCallback(this);

                portraitComponent = new DWGoodsListComponent(dwContext, goodsListInfo, false, false, DWVideoScreenType.PORTRAIT_FULL_SCREEN, this);
                portraitComponent.setGoodsListCallback(this);

                landscapeComponent = new DWGoodsListComponent(dwContext, goodsListInfo, false, false, DWVideoScreenType.LANDSCAPE_FULL_SCREEN, this);
                landscapeComponent.setGoodsListCallback(this);

                // Every component is rendered and attached before showGoodsList, which then hands
                // each one the current screen type.
                normalComponent.renderView();
                landscapeComponent.renderView();
                portraitComponent.renderView();
                addViewToRoot(normalComponent.getView());
                addViewToRoot(portraitComponent.getView());
                addViewToRoot(landscapeComponent.getView());
                showGoodsList();
            }
        }
    }

    /**
     * An existing LayoutParams is cast to FrameLayout.LayoutParams, which throws
     * ClassCastException for any other type. In both cases the overlay is centred and forced to
     * match the parent.
     */
    private void addViewToRoot(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        FrameLayout.LayoutParams flp;
        if (layoutParams == null) {
            flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            flp = (FrameLayout.LayoutParams) layoutParams;
        }
        flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        flp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        flp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        View parentView = (View) rootLayout.getParent();
        ((ViewGroup) parentView).addView(view, flp);
    }

    /**
     * Clearing the request flag lets the next bag tap send a new request. An HTTP 200 reply that
     * still failed gets the no-items tip; any other code gets the server-busy tip.
     */
    @Override
    public void onError(DWResponse response) {
        this.goodsListRequested = false;
        if (response.httpCode == 200) {
            showTipView("当前视频无关联宝贝!");
        } else {
            showTipView("抱歉,当前服务器开小差,请稍后再试!!");
        }
    }

    /**
     * 显示商品列表
     */
    private void showGoodsList() {
        // Order: hide the spinner, save and pause the video, show the components for the current
        // screen type, track the expose once until closeViewEvent resets it, then register for the
        // back key so onKeyEvent can close the list.
        if (dwContext == null) {
            return;
        }
        hideProgress();
        pauseVideoIfPlaying();
        if (landscapeComponent != null && normalComponent != null || portraitComponent != null) {

            landscapeComponent.showComponentView(dwContext.screenType());
            normalComponent.showComponentView(dwContext.screenType());
            portraitComponent.showComponentView(dwContext.screenType());


        }
        if (dwContext != null && dwContext.mUTAdapter != null && !utExposed) {
            dwContext.mUTAdapter.trackEvent("Page_DWVideo_Button-videoShowInteract", "expose", null, dwContext.getUTParams(), null);
            utExposed = true;
        }
        goodsListShown = true;
        if (dwContext != null) {
            dwContext.registerKeyBackEventListener(this);
        }
    }

    /**
     * 显示提示
     */
    private void showTipView(String message) {
        // Calls closeViewEvent(true) first, so a tip hides any open list and may resume the video.
        hideProgress();
        closeViewEvent(true);
        // The tip view is inflated once, added hidden as a centred overlay, and reused after that.
        if (errorView == null) {
            errorView = LayoutInflater.from(dwContext.getActivity()).inflate(R.layout.search_error, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            View parentView = (View) rootLayout.getParent();
            ((ViewGroup) parentView).addView(errorView, flp);
            errorView.setVisibility(View.GONE);
        }
        TextView textView = (TextView) errorView.findViewById(R.id.search_error_text);
        textView.setText(message);
        // The text is replaced even while the tip is visible, but no new timer is posted then, so
        // the first timer hides the tip 1000 ms after it appeared, and a later message can be cut
        // short.
        if (errorView.getVisibility() == View.VISIBLE) {
            return;
        }
        errorView.setVisibility(View.VISIBLE);
        errorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                errorView.setVisibility(View.GONE);
            }
        }, 1000);
    }

    /**
     * Playback resumes only when the saved state is 1. The state always returns to -1 so that the
     * next pause captures a fresh value.
     */
    public void restoreVideoState() {
        if (savedVideoState == 1) {
            dwContext.getVideo().playVideo();
        }
        savedVideoState = -1;
    }

    /**
     * The state is captured only while nothing is saved, so showing the list again keeps the first
     * value. Example: current state 1 saves 1 and pauses unless the state is already 2; a later
     * close with resume calls playVideo and resets the saved value.
     */
    public void pauseVideoIfPlaying() {
        if (savedVideoState == -1) {
            savedVideoState = dwContext.getVideo().getVideoState();
        }
        if (savedVideoState == 1) {
            if (dwContext.getVideo().getVideoState() != 2) {
                dwContext.getVideo().pauseVideo();
            }
        }
    }

    /**
     * The spinner is inflated lazily once; bringToFront keeps it above overlays attached after it.
     */
    private void showProgress() {
        if (progressView == null) {
            progressView = LayoutInflater.from(dwContext.getActivity()).inflate(R.layout.search_progress, null);
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            flp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            View parentView = (View) rootLayout.getParent();
            ((ViewGroup) parentView).addView(progressView, flp);
        }
        progressView.setVisibility(View.VISIBLE);
        progressView.bringToFront();
    }

    /**
     * Does nothing before showProgress has created the view.
     */
    private void hideProgress() {
        if (progressView == null) {
            return;
        }
        progressView.setVisibility(View.GONE);
    }

    /**
     * 页面打点
     */
    private void trackUt(String page, String eventId, String arg1, Map<String, String> sourceArgs,
                         Map<String, String> pointParam) {
        // Tracking is skipped silently when the context has no tracking adapter.
        if (dwContext.mUTAdapter == null) {
            return;
        }
        dwContext.mUTAdapter.trackEvent(page, eventId, arg1, sourceArgs, pointParam);
    }

    @Override
    public void closeViewEvent(boolean needStartVideo) {
        if (landscapeComponent != null && portraitComponent != null || normalComponent != null) {
            landscapeComponent.hideComponentView();
            portraitComponent.hideComponentView();
            normalComponent.hideComponentView();
        }
        utExposed = false;
        if (needStartVideo) {
            restoreVideoState();
        }
        if (dwContext != null) {
            dwContext.unregisterKeyBackEventListener(this);
        }
    }

    /**
     * Destroys whichever components exist; the fields still hold the destroyed instances
     * afterwards.
     */
    public void destroyComponents() {
        if (normalComponent != null) {
            normalComponent.destroy();
        }
        if (portraitComponent != null) {
            portraitComponent.destroy();
        }
        if (landscapeComponent != null) {
            landscapeComponent.destroy();
        }
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        boolean isComponentShowing = isComponentShowing();
        if (isComponentShowing) {
            closeViewEvent(true);
        }
        return isComponentShowing;
    }

    @Override
    public void onVideoStart() {
        // Each start, like each play, re-evaluates the bar visibility.
        updateBarVisibility();
    }

    @Override
    public void onVideoComplete() {
        // When the video ends, the open list closes without resuming playback.
        if (isComponentShowing()) {
            closeViewEvent(false);
        }
    }

    @Override
    public void onVideoPrepared(Object mp) {

    }

    @Override
    public void onVideoError(Object player, int what, int extra) {

    }

    @Override
    public void onVideoInfo(Object mp, long what, long extra, long loadedDuration, Object preference) {

    }

    @Override
    public void onVideoPause(boolean isPauseByUser) {

    }

    @Override
    public void onVideoPlay() {
        updateBarVisibility();
    }

    @Override
    public void onVideoClose() {

    }

    @Override
    public void onVideoSeekTo(int seekToPosition) {

    }

    @Override
    public void onVideoScreenChanged(DWVideoScreenType screenType) {
        // The components are re-shown for the new type only when one is already showing, so a
        // closed list stays closed.
        if (isComponentShowing()) {

            landscapeComponent.showComponentView(dwContext.screenType());
            normalComponent.showComponentView(dwContext.screenType());
            portraitComponent.showComponentView(dwContext.screenType());


        }
        if (!GoodsListVisibility.isGoodsListVisible(dwContext, dwContext.getShowGoodsList(), dwContext.getGoodsListFullScreenShown(), dwContext.getOrangeGoodsListShown())) {
            bagIcon.setVisibility(View.GONE);
            bagText.setVisibility(View.GONE);
        } else {
            bagIcon.setVisibility(View.VISIBLE);
            bagText.setVisibility(View.VISIBLE);
        }
        // Full screen hides both custom containers. Otherwise each container is shown only if the
        // context still supplies its icon; the show-or-not list used by updateBarVisibility is not
        // consulted here.
        if ((DWVideoScreenType.LANDSCAPE_FULL_SCREEN == screenType ||
                DWVideoScreenType.PORTRAIT_FULL_SCREEN == screenType)) {
            // 全屏时不显示自定义Icon
            if (bottomContainer != null) {
                bottomContainer.setVisibility(View.GONE);
            }
            if (upContainer != null) {
                upContainer.setVisibility(View.GONE);
            }
        } else {
            if (bottomContainer != null && dwContext.getRightIconAndLp(false) != null) {
                bottomContainer.setVisibility(View.VISIBLE);
            }
            if (upContainer != null && dwContext.getRightIconAndLp(true) != null) {
                upContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns false until all three components exist, and otherwise returns true when any one of
     * them reports that it is showing.
     */
    public boolean isComponentShowing() {
        return normalComponent != null && portraitComponent != null && landscapeComponent != null &&
                (normalComponent.isShowing() || portraitComponent.isShowing() | landscapeComponent.isShowing());
    }

    @Override
    public void addCart(String itemId, boolean shouldShowDetail) {
        // The event adapter receives the item ID in a one-entry map together with this controller;
        // the click is tracked only when a tracking adapter exists.
        Map<String, String> map = new HashMap<>();
        map.put("itemId", itemId);
        if (dwContext.getDWEventAdapter() != null) {
            dwContext.getDWEventAdapter().addCart(dwContext, this, map);
        }
        if (dwContext.mUTAdapter != null) {
            HashMap<String, String> utPointParam = new HashMap<>();
            utPointParam.put("interact_object_type", "itemicon");
            utPointParam.put("item_id", itemId);
            utPointParam.put("actionResult", "1");
            dwContext.mUTAdapter.trackEvent("DWVideo", "Button", "videoAddInCart", dwContext.getUTParams(), utPointParam);
        }
    }

    @Override
    public void openDetail(String url, String itemId, boolean decr) {
        // Opens the detail URL through the event adapter when one exists, then tracks the item ID.
        if (dwContext.getDWEventAdapter() != null) {
            dwContext.getDWEventAdapter().openUrl(url);
        }
        if (dwContext.mUTAdapter != null) {
            HashMap<String, String> utPointParam = new HashMap<>();
            utPointParam.put("interact_object_type", "itemicon");
            utPointParam.put("item_id", itemId);
            dwContext.mUTAdapter.trackEvent("DWVideo", "Button", "videoGoDetail", dwContext.getUTParams(), utPointParam);
        }
    }

    public int getSavedVideoState() {
        return savedVideoState;
    }

    public String getBizType() {
        // Returns the fixed business type "2" for every instance.
        return "2";
    }

    public View getContainer() {
        return container;
    }

    @Override
    public void handle(Event2 event, EventCallback callback) {
        if (event instanceof CodeEvent1001) {
            likeCallback = callback;
        } else if (event instanceof CodeEvent1002) {
            unlikeCallback = callback;
        }
        // 刷新点赞状态
        refreshState();
    }

    /**
     * Acts only on a JSONObject result; the label and icon come from the current fields, not from
     * the result's contents, and countLoaded is then set.
     */
    private class AppreciateStateCallback implements ResponseHandler {

        @Override
        public void handle(Object result) {
            if (result != null && result instanceof JSONObject) {
                appreciateText.setText(formatAppreciateCount(appreciateCount));
                appreciateIcon.setImageResource(appreciated ? R.drawable.dw_hiv_appreciate_light_btn : R.drawable.dw_hiv_appreciate_btn);
                countLoaded = true;
            }
        }

        @Override
        public void handleMessage(String msg) {

        }
    }

    /**
     * On success it clears the pending flag, marks the item liked, lights the icon, adds one to
     * the count and reports SUCCESS once.
     */
    private class LikeCallback implements ResponseHandler {

        @Override
        public void handle(Object result) {
            appreciatePending = false;
            appreciated = true;
            appreciateLiked = true;
            Drawable normalDrawable = ContextCompat.getDrawable(dwContext.getActivity(), R.drawable.dw_hiv_appreciate_light_btn);
            appreciateIcon.setImageDrawable(normalDrawable);
            appreciateCount++;
            appreciateText.setText(formatAppreciateCount(appreciateCount));
            if (likeCallback != null) {
                likeCallback.onEvent(EventType.SUCCESS, InteractiveGoodsListController.this);
                likeCallback = null;
            }
        }

        /**
         * A message reply is treated as failure: the pending flag is cleared and the stored like
         * callback gets an exception notice.
         */
        @Override
        public void handleMessage(String msg) {
            appreciatePending = false;
            if (likeCallback != null) {
                likeCallback.onEventException(InteractiveGoodsListController.this);
                likeCallback = null;
            }
        }
    }

    private class UnlikeCallback implements ResponseHandler {

        /**
         * On success it clears the liked state and takes one from the count; for example, 1
         * becomes 0 and the label falls back to the plain text, since counts of zero or less
         * format that way.
         */
        @Override
        public void handle(Object result) {
            appreciatePending = false;
            appreciated = false;
            appreciateLiked = false;
            Drawable normalDrawable = ContextCompat.getDrawable(dwContext.getActivity(), R.drawable.dw_hiv_appreciate_btn);
            appreciateCount--;
            appreciateText.setText(formatAppreciateCount(appreciateCount));
            appreciateIcon.setImageDrawable(normalDrawable);

            if (unlikeCallback != null) {
                unlikeCallback.onEvent(EventType.FAILURE, InteractiveGoodsListController.this);
                unlikeCallback = null;
            }
        }

        /**
         * A message reply clears the pending flag and sends an exception notice to the stored
         * unlike callback, if any.
         */
        @Override
        public void handleMessage(String msg) {
            appreciatePending = false;
            if (unlikeCallback != null) {
                unlikeCallback.onEventException(InteractiveGoodsListController.this);
                unlikeCallback = null;
            }
        }
    }
}
