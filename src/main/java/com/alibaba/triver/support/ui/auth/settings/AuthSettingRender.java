/*
 * Shows a native settings page that lists an app's authorization scopes as on/off switches and
 * writes the user's choices back through StatusUpdater. The constructor inflates the layout, load
 * reads the AppModel and fetches the items on a background thread, and populateItems adds one
 * switch row per item. Each switch carries its list index as a tag, so a click flips the matching
 * entity and records the index in changedIndexes. onPause sends only the changed entities and
 * onDestroy sends the whole list, both only after a successful load has created the updater.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.titlebar.TitleBar;
import com.alibaba.ariver.engine.BaseRenderImpl;
import com.alibaba.ariver.engine.api.RVEngine;
import com.alibaba.ariver.engine.api.bridge.RenderBridge;
import com.alibaba.ariver.engine.api.bridge.model.CreateParams;
import com.alibaba.ariver.engine.api.bridge.model.LoadParams;
import com.alibaba.ariver.engine.api.bridge.model.ScrollChangedCallback;
import com.alibaba.ariver.kernel.api.node.DataNode;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.ariver.resource.api.models.DynamicPluginInfo;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.support.ui.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@Deprecated
public class AuthSettingRender extends BaseRenderImpl {
    private static final String LOG_TAG = "AriverTriver:AuthorizeSetting";
    protected Page page;
    private View rootView;
    private int pageId;
    /**
     * Replaced by the loaded list in onEntitiesLoaded; row tags and changedIndexes hold positions
     * in this list, so it must not be reordered once rows are built.
     */
    private List<StatusItemEntity> entities = new ArrayList<>();
    /**
     * A set, so toggling the same switch twice records its index once; e.g. tapping row 2 on and
     * then off leaves {2}, and that entity is sent with its current value.
     */
    private Set<Integer> changedIndexes = new HashSet<>();
    /**
     * Stays null until a non-empty item list arrives, which keeps onPause and onDestroy from
     * sending anything when loading failed.
     */
    private StatusUpdater updater;

    /**
     * Assumes the root node is a Page. A WindowInfoModel is created and stored when the page has
     * none, so the opaque-window and forced-navigation-bar values are always set on the page. The
     * view is inflated here so getView has a root even before load runs.
     */
    public AuthSettingRender(RVEngine engine, Activity activity, DataNode root, CreateParams createParams) {
        super(engine, activity, root, createParams);
        this.page = (Page)root;
        WindowInfoModel model = page.getData(WindowInfoModel.class);
        if (model == null) {
            model = new WindowInfoModel();
            page.setData(WindowInfoModel.class, model);
        }
        model.translucent = false;
        model.navigationBarForceEnable = true;
        pageId = page.getPageId();
        rootView = View.inflate(getActivity(), R.layout.triver_view_authorize_setting, null);
    }

    /**
     * Sends every entity, changed or not, with its current hasAccess value; nothing is sent if
     * loading never produced items.
     */
    @Override
    protected void onDestroy() {
        if (updater != null) {
            if (entities != null && !entities.isEmpty()) {
                updater.updateSettings(entities, updateCallback);
            }
        }
    }

    /**
     * The row's index is stored as the switch's tag because one shared listener serves all rows
     * and needs it to find the entity.
     */
    private View createItemView(final int index, StatusItemEntity entity) {
        View itemView = View.inflate(getActivity(), R.layout.triver_view_authorize_item, null);
        TextView scopeView = itemView.findViewById(R.id.triver_scope_name);
        scopeView.setText(entity.displayName);

        //setup switch
        final ImageView switchView = itemView.findViewById(R.id.triver_switch_view);
        if (entity.hasAccess) {
            switchView.setBackgroundResource(R.drawable.triver_authorize_set_on);
        } else {
            switchView.setBackgroundResource(R.drawable.triver_authorize_set_off);
        }
        switchView.setOnClickListener(switchClickListener);
        switchView.setTag(index);
        return itemView;
    }

    @Override
    public void load(LoadParams loadParams) {
        super.load(loadParams);
        // Without an AppModel there is nothing to list, so the page shows an error toast, pops
        // itself and returns before the title or the task are set up.
        AppModel appModel = page.getApp() != null ? page.getApp().getData(AppModel.class) : null;
        if (appModel == null) {
            TriverToastUtils.showToast(getActivity(),
                    InternationalUtil.getString(page, R.string.triver_get_scope_info_error));
            if (page.getApp() != null) {
                page.getApp().popPage(null);
            }
            return;
        }
        if (page != null && page.getPageContext() != null) {
            TitleBar titleBar = page.getPageContext().getTitleBar();
            if (titleBar != null) {
                titleBar.setTitle(InternationalUtil.getString(page, R.string.triver_scope_setting), null, null, null, false);
            }
        }

        // doInBackground runs on the thread pool and onPostExecute on the UI thread, so
        // AuthStatusGetter is called off the main thread while rows are added on it.
        AsyncTask task = new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return this.loadEntities((Void[])params);
            }

            @Override
            protected void onPostExecute(Object result) {
                this.onEntitiesLoaded((List)result);
            }

            protected List<StatusItemEntity> loadEntities(Void... voids) {
                DynamicPluginInfo dynamicPluginInfo = page != null && page.getApp() != null
                        ? page.getApp().getData(DynamicPluginInfo.class): null;
                return AuthStatusGetter.getStatusItems(appModel, dynamicPluginInfo);
            }

            // A null or empty result only shows the error toast, leaving updater null and the page
            // without rows.
            protected void onEntitiesLoaded(List<StatusItemEntity> items) {
                if (items != null && !items.isEmpty()) {
                    updater = new StatusUpdater(page.getApp());
                    entities = items;
                    populateItems(entities);
                } else {
                    TriverToastUtils.showToast(getActivity(),
                            InternationalUtil.getString(page, R.string.triver_get_scope_info_error));
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Rows are added in list order, so the row at position i matches entities.get(i) and the tag i
     * set in createItemView.
     */
    private void populateItems(List<StatusItemEntity> items) {
        LinearLayout container = rootView.findViewById(R.id.setting_content);
        int size = items.size();
        for (int i=0; i<size; i++) {
            View itemView = createItemView(i, items.get(i));
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            container.addView(itemView, layoutParams);
        }
    }

    @Override
    public void init() {

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public void onResume() {

    }

    /**
     * Sends only the entities whose index was toggled; e.g. with changedIndexes {0, 3}, entities 0
     * and 3 go to updateSettings with their current values.
     */
    @Override
    public void onPause() {
        if (updater != null && !changedIndexes.isEmpty()) {
            List<StatusItemEntity> items = new ArrayList<>();
            for (Integer i : changedIndexes) {
                StatusItemEntity entity = entities.get(i);
                if (entity != null) {
                    items.add(entity);
                }
            }
            updater.updateSettings(items, updateCallback);
        }
    }

    @Override
    public Bitmap getCapture(int quality) {
        return null;
    }

    @Override
    public RenderBridge getRenderBridge() {
        return null;
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Override
    public void setScrollChangedCallback(ScrollChangedCallback callback) {

    }

    @Override
    public void showErrorView(View errorView) {

    }

    /**
     * Flips hasAccess in place and swaps the drawable to match, then records the index; nothing is
     * sent until onPause or onDestroy.
     */
    private View.OnClickListener switchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            StatusItemEntity entity = entities.get(index);
            if (entity.hasAccess) {
                entity.hasAccess = false;
                v.setBackgroundResource(R.drawable.triver_authorize_set_off);
            } else {
                entity.hasAccess = true;
                v.setBackgroundResource(R.drawable.triver_authorize_set_on);
            }
            changedIndexes.add(index);
        }
    };


    /**
     * Only logs the outcome; the switches keep showing the user's choice whatever the result.
     */
    private StatusUpdater.UpdateCallback updateCallback = new StatusUpdater.UpdateCallback() {
        @Override
        public void onComplete(boolean success, String errorMsg) {
            RVLogger.d(LOG_TAG, "update local authorize settings:" + success);
        }
    };
}
