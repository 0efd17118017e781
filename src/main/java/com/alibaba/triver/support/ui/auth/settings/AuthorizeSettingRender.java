/*
 * Shows a mini app's authorization scopes as a native page of expandable switch rows, and writes
 * the user's changes back when the page pauses or is destroyed. load sets the title, builds the
 * list and adapter, and starts LoadSettingsTask, which gets the scopes through AuthStatusGetter on
 * a pool thread and copies them into the shared authStatusList. Group and child clicks toggle
 * entries of that same list in place and redraw it. saveSettings passes the whole list to
 * AuthStatusSyncer, and its callback either redraws or reloads the stored settings; the task and
 * the callback hold this render only weakly.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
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
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.executor.ExecutorType;
import com.alibaba.ariver.kernel.common.service.executor.RVExecutorService;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.triver.kit.api.model.WindowInfoModel;
import com.alibaba.triver.kit.api.utils.InternationalUtil;
import com.alibaba.triver.kit.api.utils.TriverToastUtils;
import com.alibaba.triver.support.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Render with no web content: capture, scroll offset and render bridge return fixed empty values,
 * and the page view is the layout inflated in the constructor.
 */
public class AuthorizeSettingRender extends BaseRenderImpl {

    private static final String LOG_TAG = "AriverTriver:AuthorizeSetting";

    /**
     * Inflated in the constructor, so getView returns a view even before load runs.
     */
    private View rootView;
    private Activity activity;
    private Page page;
    private int pageId;
    private TextView noSettingDescView;
    private ExpandableListView expandList;
    /**
     * Set in onDestroy and read by AuthSettingsCallback, which then skips redrawing or reloading
     * the list.
     */
    private boolean destroyed;

    /**
     * Stays null until load gets past the AppModel check, and saveSettings uses that null to skip
     * syncing a page that never loaded.
     */
    private BaseExpandableListAdapter adapter;
    /**
     * The one list shared by the adapter, both click listeners, the load task and the syncer;
     * clicks change its entries in place, and it is only cleared and refilled, never replaced.
     */
    private List<AuthStatusEntity> authStatusList = new ArrayList<>();

    public AuthorizeSettingRender(RVEngine engine, Activity activity, DataNode page, CreateParams createParams) {
        super(engine, activity, page, createParams);
        this.page = (Page) page;
        this.activity = activity;
        // The model is created and stored on the page when missing, so the two flags set below
        // always reach the page data.
        WindowInfoModel windowInfo = this.page.getData(WindowInfoModel.class);
        if (windowInfo == null) {
            windowInfo = new WindowInfoModel();
            this.page.setData(WindowInfoModel.class, windowInfo);
        }
        windowInfo.translucent = false;
        windowInfo.navigationBarForceEnable = true;
        this.pageId = this.page.getPageId();
        rootView = View.inflate(getActivity(), R.layout.triver_view_authorize_setting_new, null);
    }

    @Override
    public void init() {

    }

    @Override
    public void showErrorView(View errorView) {

    }

    @Override
    public void load(LoadParams loadParams) {
        super.load(loadParams);
        // The page context may be absent, in which case the title is simply not set.
        TitleBar titleBar = this.page.getPageContext() != null ? this.page.getPageContext().getTitleBar() : null;
        if (titleBar != null) {
            titleBar.setTitle(InternationalUtil.getString(this.page, R.string.triver_scope_setting), null, null, null,
                false);
        }

        AppModel appModel = this.page.getApp() != null ? this.page.getApp().getData(AppModel.class) : null;

        // Without an AppModel the page shows an error toast and pops itself; adapter and
        // expandList stay null, so later saveSettings calls do nothing.
        if (appModel == null) {
            TriverToastUtils.showToast(getActivity(), activity.getResources().getString(R.string.triver_get_scope_info_error));
            if (this.page.getApp() != null) {
                this.page.getApp().popPage(null);
            }
            return;
        }
        expandList = (ExpandableListView) rootView.findViewById(R.id.trv_expand_list);
        // Removes the default expand arrow; the switch image stands for the group state instead.
        expandList.setGroupIndicator(null);
        adapter = new SettingsAdapter();
        expandList.setAdapter(adapter);
        expandList.setOnGroupClickListener(groupClickListener);
        expandList.setOnChildClickListener(childClickListener);
        // The list is still empty here, so zero groups are drawn until the task fills it.
        adapter.notifyDataSetChanged();
        noSettingDescView = (TextView) rootView.findViewById(R.id.trv_no_setting_desc);
        // The scope query runs on the shared thread pool, and its result is applied on the UI
        // thread in onPostExecute.
        new LoadSettingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setScrollChangedCallback(ScrollChangedCallback callback) {

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public Bitmap getCapture(int maxEdge) {
        return null;
    }

    @Override
    public int getScrollY() {
        return 0;
    }

    @Override
    public RenderBridge getRenderBridge() {
        return null;
    }

    @Override
    public int getPageId() {
        return pageId;
    }

    @Override
    public void onPause() {
        // Saving on pause as well as on destroy pushes the switches whenever the user leaves the
        // page; each call sends the full list, changed or not.
        saveSettings();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The flag is set before saving, so the callback of this last sync shows its toast but
        // neither redraws nor reloads.
        this.destroyed = true;
        saveSettings();
    }

    private void saveSettings() {
        if (adapter == null) {
            return;
        }
        AuthStatusSyncer syncer = new AuthStatusSyncer();
        syncer.syncAuthStatus(page.getApp(), authStatusList, new AuthSettingsCallback(this));
    }

    /**
     * Reads authStatusList directly: groups are top-level scope entries, children are each group's
     * sub-entries, and ids are plain positions.
     */
    class SettingsAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return authStatusList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            List<AuthStatusEntity> childList = authStatusList.get(groupPosition).getChildren();
            // A group with null children counts as having none.
            return childList != null ? childList.size() : 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return authStatusList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            List<AuthStatusEntity> childList = authStatusList.get(groupPosition).getChildren();
            // A null or empty child list yields null here instead of an index error.
            return childList == null || childList.isEmpty() ? null : childList.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupViewHolder holder;
            // View holder pattern: the row's views are looked up once when it is inflated and kept
            // in its tag, so recycled rows skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                    R.layout.triver_view_authorize_item_new, parent, false);
                holder = new GroupViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.triver_scope_name);
                holder.switchImage = (ImageView) convertView.findViewById(R.id.triver_switch_view);
                holder.titleText = (TextView) convertView.findViewById(R.id.triver_setting_title);
                holder.divider = convertView.findViewById(R.id.triver_line);
                convertView.setTag(holder);
            } else {
                holder = (GroupViewHolder) convertView.getTag();
            }

            // A position past the end of the list hides every part of the row instead of throwing.
            if (groupPosition >= authStatusList.size()) {
                holder.nameText.setVisibility(View.GONE);
                holder.switchImage.setVisibility(View.GONE);
                holder.titleText.setVisibility(View.GONE);
                holder.divider.setVisibility(View.GONE);
                return convertView;
            }

            AuthStatusEntity entity = authStatusList.get(groupPosition);
            holder.nameText.setText(entity.getSubtitle());
            holder.nameText.setVisibility(View.VISIBLE);
            // Device and user info scopes share one section title, shown only above the first group
            if (entity.getAuthType() == AuthStatusEntity.AuthType.Device || entity.getAuthType() == AuthStatusEntity.AuthType.UserInfo) {
                // For example, with Device at 0 and UserInfo at 1, only row 0 shows the shared
                // title.
                if (groupPosition == 0) {
                    holder.titleText.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.titleText.setVisibility(View.GONE);
                }
                holder.titleText.setText(R.string.triver_scopt_allow_get_my_info);
            } else {
                // Any other scope type gets its own title, taken from the entity key.
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(entity.getKey());
                holder.divider.setVisibility(View.GONE);
            }

            holder.switchImage.setVisibility(View.VISIBLE);
            // Expansion follows the checked state during binding: a checked group is expanded to
            // show its children and an unchecked one is collapsed, so a click plus
            // notifyDataSetChanged opens or closes the group.
            if (entity.isChecked()) {
                expandList.expandGroup(groupPosition);
                holder.switchImage.setImageResource(R.drawable.triver_authorize_set_on);
            } else {
                expandList.collapseGroup(groupPosition);
                holder.switchImage.setImageResource(R.drawable.triver_authorize_set_off);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
            ChildViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(
                    R.layout.triver_view_subscribe_item, parent, false);
                holder = new ChildViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.triver_subscribe_name);
                holder.switchImage = (ImageView) convertView.findViewById(R.id.triver_switch_view);
                holder.topSplit = convertView.findViewById(R.id.triver_top_split);
                holder.divider = convertView.findViewById(R.id.triver_line);
                convertView.setTag(holder);
            } else {
                holder = (ChildViewHolder) convertView.getTag();
            }

            if (groupPosition >= authStatusList.size()) {
                holder.nameText.setVisibility(View.GONE);
                holder.switchImage.setVisibility(View.GONE);
                holder.topSplit.setVisibility(View.GONE);
                return convertView;
            }

            AuthStatusEntity groupEntity = authStatusList.get(groupPosition);
            // Nothing is shown for a child when its group is unchecked, has no children, or the
            // position is past the end of the children.
            if (groupEntity.getChildren() == null || groupEntity.getChildren().isEmpty() || !groupEntity.isChecked() ||
                groupEntity.getChildren().size() <= childPosition ) {
                holder.nameText.setVisibility(View.GONE);
                holder.switchImage.setVisibility(View.GONE);
                holder.topSplit.setVisibility(View.GONE);
            } else {
                AuthStatusEntity entity = authStatusList.get(groupPosition).getChildren().get(childPosition);
                // The first child shows the top split and no divider, later ones a divider and no
                // split; with three children, child 0 gets the split and children 1 and 2 get
                // dividers.
                if (childPosition == 0) {
                    holder.topSplit.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.GONE);
                } else {
                    holder.topSplit.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }

                holder.nameText.setVisibility(View.VISIBLE);
                holder.switchImage.setVisibility(View.VISIBLE);
                holder.nameText.setText(entity.getSubtitle());
                if (entity.isChecked()) {
                    holder.switchImage.setImageResource(R.drawable.triver_subscribe_auth_check);
                } else {
                    holder.switchImage.setImageResource(R.drawable.triver_subscribe_auth_uncheck);
                }
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

    /**
     * Returns true to consume the click, so the list's own expand and collapse do not run;
     * getGroupView expands or collapses from the checked state instead.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            // A stale position returns false and leaves the click to the list's default handling.
            if (authStatusList.size() <= groupPosition) {
                return false;
            }
            AuthStatusEntity groupEntity = authStatusList.get(groupPosition);
            // Flip the switch and the changed flag together
            groupEntity.setChecked(!groupEntity.isChecked());
            // The expanded flag is toggled in the same step as the checked flag.
            groupEntity.setExpanded(!groupEntity.isExpanded());
            adapter.notifyDataSetChanged();
            return true;
        }
    };



    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            if (authStatusList.size() <= groupPosition) {
                return false;
            }
            AuthStatusEntity groupEntity = authStatusList.get(groupPosition);
            // A missing group or child consumes the click without changing anything.
            if (groupEntity == null || groupEntity.getChildren() == null || groupEntity.getChildren().size() <= childPosition) {
                return true;
            }
            AuthStatusEntity entity = groupEntity.getChildren().get(childPosition);
            // Child entries are toggled in place, so the next saveSettings sends the new state.
            entity.setChecked(!entity.isChecked());
            entity.setExpanded(!entity.isExpanded());
            adapter.notifyDataSetChanged();
            return true;
        }
    };

    static class GroupViewHolder {
        TextView nameText;
        ImageView switchImage;
        TextView titleText;
        View divider;
    }

    static class ChildViewHolder {
        TextView nameText;
        ImageView switchImage;
        View topSplit;
        View divider;
    }

    /**
     * Static class with a weak reference, so a running task does not keep the render and its
     * activity alive.
     */
    private static class LoadSettingsTask extends AsyncTask<Void, Void, List<AuthStatusEntity>> {

        WeakReference<AuthorizeSettingRender> pageRef;

        LoadSettingsTask(AuthorizeSettingRender page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        protected List<AuthStatusEntity> doInBackground(Void[] params) {
            AuthorizeSettingRender page = this.pageRef.get();
            if (page == null) {
                return null;
            }
            // Runs on a pool thread and returns whatever AuthStatusGetter reports for the page's
            // app.
            return AuthStatusGetter.getAuthStatus(page.page.getApp());
        }

        @Override
        protected void onPostExecute(List<AuthStatusEntity> list) {
            // onPostExecute runs on the UI thread, so the views and the adapter can be touched
            // here.
            applyList(list);
        }

        protected void applyList(List<AuthStatusEntity> authList) {
            AuthorizeSettingRender page = this.pageRef.get();
            if (page == null) {
                return;
            }
            // A null or empty result shows the no-settings text and hides the list, leaving any
            // earlier list contents as they were.
            if (authList == null || authList.isEmpty()) {
                page.noSettingDescView.setVisibility(View.VISIBLE);
                page.expandList.setVisibility(View.GONE);
            } else {
                // Clearing and refilling in place keeps the adapter reading the same list object.
                page.authStatusList.clear();
                page.authStatusList.addAll(authList);
                page.adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Receives the result of a sync started by saveSettings and holds the render weakly, like
     * LoadSettingsTask.
     */
    private static class AuthSettingsCallback implements AuthStatusSyncer.AuthResultCallback {

        WeakReference<AuthorizeSettingRender> pageRef;

        AuthSettingsCallback(AuthorizeSettingRender page) {
            this.pageRef = new WeakReference<>(page);
        }

        @Override
        public void onResult(final boolean success, final String msg) {
            // The result is logged before the weak reference is checked, so it is recorded even
            // after the render is collected.
            RVLogger.d(LOG_TAG, "update local authorize settings:" + success);
            final AuthorizeSettingRender page = this.pageRef.get();
            if (page == null) {
                return;
            }
            // The work is posted to the UI executor, so the toast and the adapter are touched on
            // the UI thread whatever thread onResult runs on.
            RVProxy.get(RVExecutorService.class).getExecutor(ExecutorType.UI).execute(new Runnable() {
                @Override
                public void run() {
                    // The failure toast is shown even after destroy, since the sync started in
                    // onDestroy can still fail.
                    if (!success) {
                        TriverToastUtils.showToast(page.activity, msg);
                    }
                    if (page.destroyed) {
                        return;
                    }
                    // Success only redraws; failure reloads the stored settings, so the switches
                    // go back to what was actually saved.
                    if (success) {
                        page.adapter.notifyDataSetChanged();
                    } else {
                        // Reload the stored settings after a failed update
                        new LoadSettingsTask(page).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });
        }
    }
}
