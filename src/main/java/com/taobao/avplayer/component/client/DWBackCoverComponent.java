/*
 * Builds the overlay shown after playback ends, using one of two layouts chosen by the screen type
 * given at construction. In landscape full screen, renderView fills a vertical pager. Its first
 * page has replay, share and shop buttons and a horizontal recommendation list, and an optional
 * second page lists favorited or related goods; other screen types get one centered row of the
 * same buttons. showComponentView and hideComponentView toggle visibility and start or stop the
 * recommendation adapter's auto animation, which scroll and page listeners also pause and resume.
 * Clicks, goods-list callbacks and the share data request all go through the context's event,
 * tracking and share adapters.
 */
package com.taobao.avplayer.component.client;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.DWVideoScreenType;
import com.taobao.avplayer.common.DWNetworkListener;
import com.taobao.avplayer.core.IDWObject;
import com.taobao.avplayer.core.model.DWResponse;
import com.taobao.avplayer.core.protocol.DWGoodsObject;
import com.taobao.avplayer.core.protocol.DWInteractiveVideoObject;
import com.taobao.avplayer.interactivelifecycle.backcover.ScrollToTopCallback;
import com.taobao.avplayer.interactivelifecycle.backcover.model.DWBackCoverBean;
import com.taobao.avplayer.interactivelifecycle.backcover.widget.SpaceItemDecoration;
import com.taobao.avplayer.interactivelifecycle.backcover.widget.VerticalViewPager;
import com.taobao.avplayer.interactivelifecycle.backcover.widget.VideoDetailAdapter;
import com.taobao.avplayer.interactivelifecycle.backcover.widget.ViewListPagerAdapter;
import com.taobao.avplayer.playercontrol.goodslist.GoodsListCallback;
import com.taobao.avplayer.playercontrol.goodslist.GoodsListEventListener;
import com.taobao.avplayer.util.DisplayUtils;
import com.taobao.avplayer.util.ShareUrlUtils;
import com.taobao.interactive.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 播放结束之后的封面组件
 */
public class DWBackCoverComponent implements View.OnClickListener, DWNetworkListener, IDWObject, GoodsListEventListener, GoodsListCallback {
    /**
     * Supplies the activity, the video and the event, tracking and share adapters used by every
     * click and callback.
     */
    private DWContext mDWContext;
    private ViewGroup mComView;
    /**
     * Fixed at construction; showComponentView shows the view only when the requested type equals
     * this one.
     */
    private DWVideoScreenType mScreenType;
    private DWBackCoverBean mBackCoverBean;
    /**
     * The recycler and its adapter are set up only in landscape, and the adapter is created only
     * when recommendations exist, so each use is null-checked.
     */
    private RecyclerView mRecyclerView;
    private VideoDetailAdapter mVideoDetailAdapter;
    /**
     * Created only by renderView in landscape full screen; null otherwise.
     */
    private VerticalViewPager mLandscapePager;
    /**
     * Pages for the landscape pager: the detail page at index 0, then the goods list page if any
     * goods exist.
     */
    private List<View> viewList;
    /**
     * Page index captured at the last idle scroll state, so a settle can be compared with the page
     * the swipe started from.
     */
    private int mLastPage;

    /**
     * Only the empty, hidden container is built here; renderView must run before showComponentView
     * has anything to show.
     */
    public DWBackCoverComponent(DWContext dwContext, DWBackCoverBean backCoverBean, DWVideoScreenType screenType) {
        mDWContext = dwContext;
        mScreenType = screenType;
        mBackCoverBean = backCoverBean;
        initView();
    }

    private void initView() {
        mComView = new FrameLayout(mDWContext.getActivity());
        mComView.setVisibility(View.GONE);
        mComView.setBackgroundColor(mDWContext.getActivity().getResources().getColor(R.color.dw_interactive_sdk_gray_a));
        // Registering the listener makes the backdrop clickable; its id matches no branch in
        // onClick, so taps on it are consumed without action.
        mComView.setOnClickListener(this);
    }

    public void destroy() {

    }

    public View getView() {
        return mComView;
    }

    public void renderView() {
        // Landscape gets a full-size vertical pager; every other type gets only the button row.
        if (mScreenType == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
            mLandscapePager = new VerticalViewPager(mDWContext.getActivity());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            mComView.addView(mLandscapePager, lp);
            mLandscapePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // State 2 is the pager's settling state: landing on page 1 pauses the
                    // recommendation animation, and landing on page 0 resumes it only when the
                    // first recommendation is fully visible, the same rule startAutoAnimation
                    // uses.
                    if (state == 2 && mLandscapePager.getCurrentItem() == 1 && mVideoDetailAdapter != null) {
                        mVideoDetailAdapter.clearAutoAnimation();
                    } else if (state == 2 && mLandscapePager.getCurrentItem() == 0 && mVideoDetailAdapter != null && mRecyclerView != null && ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                        mVideoDetailAdapter.startAutoAnimation();
                    }

                    // Updating only when idle keeps the starting page in mLastPage throughout the
                    // settle.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        mLastPage = mLandscapePager.getCurrentItem();
                    }

                    // A settle from page 0 to page 1 logs one view event, named for favorites when
                    // favor items exist and for related items otherwise; settling back onto the
                    // same page logs nothing.
                    if (state == 2 && mLastPage != mLandscapePager.getCurrentItem() && mLandscapePager.getCurrentItem() == 1 && mDWContext.mUTAdapter != null) {
                        mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", mBackCoverBean.getFavorItems() != null && mBackCoverBean.getFavorItems().length() > 0 ? "videoCollectView" : "videoItemView", mDWContext.getUTParams(), null);
                    }
                }
            });
            // The list must exist before initPager and intGoodsListView add pages, and
            // intGoodsListView then hands it to the pager adapter, so these three steps keep this
            // order.
            viewList = new ArrayList<>();
            initPager();
            intGoodsListView();
        } else {
            // The button row is 27dp tall and centered; no recycler or pager is created here, so
            // the animation helpers do nothing for this layout.
            View view = LayoutInflater.from(mDWContext.getActivity()).inflate(R.layout.dw_backcover_function_layout, null, false);
            setFunctionLayoutEvent(view);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(mDWContext.getActivity(), 27));
            lp.gravity = Gravity.CENTER;
            mComView.addView(view, lp);
        }
    }

    /**
     * Wires one function row: share and shop are made visible only when the bean enables them,
     * with shop also needing a non-empty URL, while replay is wired every time; in landscape full
     * screen each wired button gets a 99dp width.
     */
    private void setFunctionLayoutEvent(View functionLayout) {
        //分享按钮
        View shareBtn = functionLayout.findViewById(R.id.dw_backcover_share);
        if (mBackCoverBean != null && mBackCoverBean.showShareIcon()) {
            shareBtn.setVisibility(View.VISIBLE);
            shareBtn.setOnClickListener(this);
            if (mScreenType == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
                if (shareBtn.getLayoutParams() != null) {
                    shareBtn.getLayoutParams().width = DisplayUtils.dip2px(mDWContext.getActivity(), 99);
                }
            }
        }
        //进店按钮
        View gotoShopBtn = functionLayout.findViewById(R.id.dw_backcover_goshop);
        if (mBackCoverBean != null && mBackCoverBean.showGoshopIcon() && !TextUtils.isEmpty(mBackCoverBean.getGoshopUrl())) {
            gotoShopBtn.setOnClickListener(this);
            if (mVideoDetailAdapter != null) {
                mVideoDetailAdapter.clearAutoAnimation();
            }
            if (mScreenType == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
                if (gotoShopBtn.getLayoutParams() != null) {
                    gotoShopBtn.getLayoutParams().width = DisplayUtils.dip2px(mDWContext.getActivity(), 99);
                }
            }
            gotoShopBtn.setVisibility(View.VISIBLE);
        }
        //重播
        View replayBtn = functionLayout.findViewById(R.id.dw_backcover_replay);
        replayBtn.setOnClickListener(this);
        if (mScreenType == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
            if (replayBtn.getLayoutParams() != null) {
                replayBtn.getLayoutParams().width = DisplayUtils.dip2px(mDWContext.getActivity(), 99);
            }
        }
    }

    private void initPager() {
        // Added first, so the detail page is index 0, the page that showComponentView and
        // closeViewEvent return to.
        View view = LayoutInflater.from(mDWContext.getActivity()).inflate(R.layout.dw_backcover_video_detail_layout, null, false);
        viewList.add(view);
        View goRecentFavorites = view.findViewById(R.id.dw_backcover_goto_recent_favorites);
        // The shortcut to the second page is visible only when favorites or related goods exist,
        // the same condition under which intGoodsListView adds that page.
        goRecentFavorites.setVisibility(mBackCoverBean != null && ((mBackCoverBean.getFavorItems() != null && mBackCoverBean.getFavorItems().length() > 0) || (mBackCoverBean.getGoodsList() != null && mBackCoverBean.getGoodsList().length() > 0)) ? View.VISIBLE : View.GONE);
        // With no favorites, the second page lists related goods, so the shortcut label is
        // switched to match.
        if (mBackCoverBean.getFavorItems() == null || mBackCoverBean.getFavorItems().length() <= 0) {
            TextView textView = (TextView) view.findViewById(R.id.dw_backcover_goto_recent_favorites_textview);
            textView.setText("视频关联的宝贝");
        }
        goRecentFavorites.setOnClickListener(this);
        View functionLayout = view.findViewById(R.id.dw_backcover_function);
        setFunctionLayoutEvent(functionLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.dw_backcover_recyclerView);
        // With no recommendations, the recycler is hidden, the function row's top margin is
        // cleared, and the adapter stays null, which turns every animation call into a no-op.
        if (mBackCoverBean.getRecommendInfos() == null || mBackCoverBean.getRecommendInfos().size() == 0) {
            if (functionLayout.getLayoutParams() != null && functionLayout.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) functionLayout.getLayoutParams();
                params.topMargin = 0;
            }
            mRecyclerView.setVisibility(View.GONE);
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mDWContext.getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(linearLayoutManager);
            // Scrolling forward pauses the auto animation; coming to rest with the first item
            // fully visible resumes it.
            mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    LinearLayoutManager manager=(LinearLayoutManager)recyclerView.getLayoutManager();
                    if(newState==RecyclerView.SCROLL_STATE_IDLE&& manager.findFirstCompletelyVisibleItemPosition() ==0 ){
                        mVideoDetailAdapter.startAutoAnimation();
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if(dx>0){
                        mVideoDetailAdapter.clearAutoAnimation();
                    }
                }
            });
            // The adapter receives a ScrollToTopListener so it can bring the list back to item 0.
            mVideoDetailAdapter = new VideoDetailAdapter(mDWContext, mBackCoverBean, new ScrollToTopListener());
            // The 24dp spacing values are converted to pixels for the current display.
            SpaceItemDecoration dividerItemDecoration =new SpaceItemDecoration(0, DisplayUtils.dip2px(mDWContext.getActivity(), 24),0,DisplayUtils.dip2px(mDWContext.getActivity(), 24));
            mRecyclerView.addItemDecoration(dividerItemDecoration);
            mRecyclerView.setAdapter(mVideoDetailAdapter);
        }
    }

    /**
     * Lets the recommendation adapter reset the list to item 0; it does nothing before the
     * recycler exists.
     */
    private class ScrollToTopListener implements ScrollToTopCallback {

        @Override
        public void scrollToTop() {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * On a match the view is shown; in landscape the pager also returns to page 0 and mLastPage is
     * reset to 0, so the next settle on page 1 logs a view event again. Any other type pauses the
     * animation and hides the view.
     */
    public void showComponentView(DWVideoScreenType type) {
        if (mScreenType == type) {
            mComView.setVisibility(View.VISIBLE);
            if (mLandscapePager != null && mScreenType != DWVideoScreenType.NORMAL) {
                mLandscapePager.setCurrentItem(0);
                mLastPage = 0;
            }
            startAutoAnimation();
        } else {
            clearAutoAnimation();
            mComView.setVisibility(View.GONE);
        }
    }

    private void startAutoAnimation() {
        // Starts only outside the normal screen and only while the first recommendation is fully
        // visible, so a list scrolled away from the start is not animated.
        if (mVideoDetailAdapter != null && mScreenType != DWVideoScreenType.NORMAL && mRecyclerView != null && mRecyclerView.getLayoutManager() != null && ((LinearLayoutManager) mRecyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
            mVideoDetailAdapter.startAutoAnimation();
        }
    }

    private void clearAutoAnimation() {
        if (mVideoDetailAdapter != null && mScreenType != DWVideoScreenType.NORMAL) {
            mVideoDetailAdapter.clearAutoAnimation();
        }
    }

    public boolean isShowing() {
        // Reads the root container's visibility; the container exists from construction onward.
        return mComView.getVisibility() == View.VISIBLE;
    }

    public void hideComponentView() {
        // Pausing comes before hiding, the reverse of showComponentView, which shows and then
        // starts.
        clearAutoAnimation();
        if (mComView != null) {
            mComView.setVisibility(View.GONE);
        }
    }

    // 横屏时把收藏或关联商品列表作为第二页加入翻页
    private void intGoodsListView() {
        // Favor items take priority over related goods; for example, with 3 favorites and 5
        // related goods the page lists the 3 favorites and is flagged as a collection list, so
        // tracking uses the collect event names.
        if (mBackCoverBean != null && ((mBackCoverBean.getFavorItems() != null && mBackCoverBean.getFavorItems().length() > 0) || (mBackCoverBean.getGoodsList() != null && mBackCoverBean.getGoodsList().length() > 0))) {
            JSONArray goodsArray;
            if (mBackCoverBean.getFavorItems() != null && mBackCoverBean.getFavorItems().length() > 0) {
                goodsArray = mBackCoverBean.getFavorItems();
            } else {
                goodsArray = mBackCoverBean.getGoodsList();
            }
            if (goodsArray != null && goodsArray.length() != 0) {
                int length = goodsArray.length();
                List<DWGoodsObject> goodsList = new ArrayList<>(length);
                for (int index = 0; index < length; index++) {
                    // Each JSON entry is wrapped in the order given, so list positions match the
                    // array.
                    goodsList.add(new DWGoodsObject(goodsArray.optJSONObject(index)));
                }
                // This component is passed as both event listener and callback, so close,
                // add-to-cart, detail and load-more actions from the list come back to the methods
                // below.
                DWGoodsListComponent goodsListComponent = new DWGoodsListComponent(mDWContext, goodsList, true,
                        mBackCoverBean.getFavorItems() != null && mBackCoverBean.getFavorItems().length() > 0,
                        DWVideoScreenType.LANDSCAPE_FULL_SCREEN, this);
                goodsListComponent.setGoodsListCallback(this);
                goodsListComponent.renderView();
                // The list is rendered and shown at once because the pager, not showComponentView,
                // controls when this page can be seen.
                goodsListComponent.showComponentView(DWVideoScreenType.LANDSCAPE_FULL_SCREEN);
                viewList.add(goodsListComponent.getView());
            }
        }
        // The adapter is set even when only the detail page exists, giving a single-page pager.
        ViewListPagerAdapter pagerAdapter = new ViewListPagerAdapter(viewList);
        mLandscapePager.setAdapter(pagerAdapter);
    }

    /**
     * Releases the recommendation adapter when one was created.
     */
    public void destory() {
        if (mVideoDetailAdapter != null) {
            mVideoDetailAdapter.destroy();
        }
    }

    @Override
    public void closeViewEvent(boolean forever) {
        if (mLandscapePager != null) {
            mLandscapePager.setCurrentItem(0);
        }
    }

    /**
     * 添加商品Item 点击回调
     *
     * @param itemId
     * @param isCollect
     */
    @Override
    public void addCart(String itemId, boolean isCollect) {
        // The cart request carries only the item id; tracking records an actionResult of "1" under
        // the collect or plain event name.
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("itemId", itemId);
        if (mDWContext.getDWEventAdapter() != null) {
            mDWContext.getDWEventAdapter().addCart(mDWContext, null, args);
        }
        if (mDWContext.mUTAdapter != null) {//添加购物车
            HashMap<String, String> pageProperties = new HashMap<String, String>();
            pageProperties.put("item_id", itemId);
            pageProperties.put("actionResult", "1");
            mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", isCollect ? "videoCollectAddInCart" : "videoAddInCart", mDWContext.getUTParams(), pageProperties);
        }
    }

    @Override
    public void openDetail(String jumpUrl, String itemId, boolean isCollect) {
        // The item's jump URL is opened through the event adapter, and the click is logged under
        // the collect or plain detail event name.
        if (mDWContext.getDWEventAdapter() != null) {
            mDWContext.getDWEventAdapter().openUrl(jumpUrl);
        }
        if (mDWContext.mUTAdapter != null) {//跳转详情页
            HashMap<String, String> pageProperties = new HashMap<String, String>();
            pageProperties.put("item_id", itemId);
            mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", isCollect ? "videoCollectGoDetail" : "videoGoDetail", mDWContext.getUTParams(), pageProperties);
        }
    }

    @Override
    public void loadMore() {
        if (mDWContext.getDWEventAdapter() != null) {
            mDWContext.getDWEventAdapter().openUrl("https://favorite.taobao.com/collect_list.htm");
        }
        if (mDWContext.mUTAdapter != null) {//跳转收藏列表
            mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", "videoCollectGoStore", mDWContext.getUTParams(), null);
        }
    }

    @Override
    public void onClick(View v) {
        // The shortcut moves to page 1; outside landscape the pager is null, so nothing happens.
        if (v.getId() == R.id.dw_backcover_goto_recent_favorites) {
            if (mLandscapePager != null) {
                mLandscapePager.setCurrentItem(1);
            }
        } else if (v.getId() == R.id.dw_backcover_replay) {//重播
            if (mVideoDetailAdapter != null) {
                mVideoDetailAdapter.clearAutoAnimation();
            }
            if (mDWContext != null && mDWContext.getVideo() != null) {
                mDWContext.getVideo().replay();
            }
            if (mDWContext != null && mDWContext.mUTAdapter != null) {
                mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", "videoCoverReplay", mDWContext.getUTParams(), null);
            }
        } else if (v.getId() == R.id.dw_backcover_goshop) {
            if (mVideoDetailAdapter != null) {
                mVideoDetailAdapter.clearAutoAnimation();
            }
            if (mDWContext.getDWEventAdapter() != null) {
                mDWContext.getDWEventAdapter().openUrl(mBackCoverBean.getGoshopUrl());
            }
            if (mDWContext.mUTAdapter != null) {
                mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", "videoCoverEntershop", mDWContext.getUTParams(), null);
            }
        } else if (v.getId() == R.id.dw_backcover_share) {
            if (mVideoDetailAdapter != null) {
                mVideoDetailAdapter.clearAutoAnimation();
            }
            // Sharing is not done here: interactive data is requested with this component as
            // listener, and onSuccess or onError finishes the action.
            mDWContext.queryInteractiveData(this, false);
            if (mDWContext.mUTAdapter != null) {
                mDWContext.mUTAdapter.commitEvent("DWVideo", "Button", "videoCoverShare", mDWContext.getUTParams(), null);
            }
        }
    }

    @Override
    public void onSuccess(DWResponse response) {
        DWInteractiveVideoObject interactiveVideoObject = null;
        try {
            interactiveVideoObject = new DWInteractiveVideoObject(response.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (interactiveVideoObject == null) {
            return;
        }
        // Nothing is shared without a share adapter; when one exists, the animation is paused, the
        // share opens, and landscape full screen drops back to normal screen.
        if (mDWContext.mSharedapter != null) {
            if (mVideoDetailAdapter != null) {
                mVideoDetailAdapter.clearAutoAnimation();
            }
            // The description is passed empty, and the share link is built from the bean's short
            // key id and the user id as a string.
            mDWContext.mSharedapter.share(mDWContext.getActivity(), interactiveVideoObject.getTitle(), "", interactiveVideoObject.getCoverUrl(), ShareUrlUtils.buildShareUrl(mBackCoverBean.getShortKeyId(), String.valueOf(mDWContext.mUserId)));
            if (mDWContext.getVideo() != null && mDWContext.screenType() == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
                mDWContext.getVideo().toNormalScreen();
            }
        }

    }

    @Override
    public void onError(DWResponse response) {
        // Any failed data request shows a short toast; nothing is retried.
        Toast.makeText(mDWContext.getActivity(), "分享失败,请稍后再试!", Toast.LENGTH_SHORT).show();
    }

}
