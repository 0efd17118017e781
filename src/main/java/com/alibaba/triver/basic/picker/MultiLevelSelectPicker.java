/*
 * Shows a dialog that lets the user drill down through a tree of JSON items and returns the chosen
 * path. Each item carries a "name" and may carry a "subList" array. The list shows the current
 * level through MultiLevelSelectDataAdapter; picking an item with children appends it to
 * selectedPath, redraws the breadcrumb row and swaps in an adapter for those children. Picking a
 * leaf appends it and hands the whole path to the SelectionCallback, while tapping a breadcrumb
 * trims the path back to that level. Root data and title must be set before the view is created,
 * since onCreateView reads them.
 */
package com.alibaba.triver.basic.picker;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.api.R;

import java.util.ArrayList;

public class MultiLevelSelectPicker {

    /**
     * 多级选择一整个弹框，包含title、选中内容展示、与可选内容list
     */
    public static class MultiLevelSelectDialog extends DialogFragment {
        private static final String KEY_NAME = "name";
        /**
         * Key of an item's child array; an item counts as a leaf when this is missing or empty, as
         * hasSubList decides.
         */
        private static final String KEY_SUB_LIST = "subList";
        private View rootView;
        private RecyclerView recyclerView;
        private LinearLayout breadcrumbLayout;
        private TextView titleView;
        private JSONArray rootData;
        /**
         * Items chosen so far, from the top level downward; each entry after the first came from
         * the sub list of the entry before it.
         */
        private ArrayList<JSONObject> selectedPath = new ArrayList<>();
        private String title;

        private SelectionCallback callback;
        /**
         * Set only on the leaf branch of itemListener, so onDismiss can tell a completed choice
         * from a dismissal without one.
         */
        private boolean confirmed = false;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.view_multilevelselect_picker, container, false);

            this.recyclerView = rootView.findViewById(R.id.multilSelectData);
            this.breadcrumbLayout = rootView.findViewById(R.id.multilSelectTextContent);

            this.titleView = rootView.findViewById(R.id.multilSelectTitle);
            titleView.setText(title);

            MultiLevelSelectDataAdapter adapter = new MultiLevelSelectDataAdapter(rootData);
            adapter.setOnItemSelectListener(itemListener);
            LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext());
            this.recyclerView.setLayoutManager(layoutManager);
            this.recyclerView.setAdapter(adapter);

            return rootView;
        }

        /**
         * Shared by every adapter this dialog creates, at the root and at each level, so a click
         * at any level arrives here. With no callback set, a leaf is still appended to the path
         * but the dialog stays open.
         */
        private MultiLevelSelectDataAdapter.OnItemSelectListener itemListener = new MultiLevelSelectDataAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(JSONObject item) {
                if (hasSubList(item)) {
                    pushItem(item);
                } else {
                    selectedPath.add(item);
                    if (callback != null) {
                        callback.onSelected(selectedPath);
                        confirmed = true;
                        dismiss();
                    }
                }
            }
        };

        /**
         * True only for a non-null item whose "subList" is a non-empty array; an empty array makes
         * the item a leaf.
         */
        public boolean hasSubList(JSONObject item) {
            if (item == null) {
                return false;
            }
            JSONArray subItemList = item.getJSONArray(KEY_SUB_LIST);
            return subItemList != null && subItemList.size() > 0;
        }

        public JSONArray getSubList(JSONObject item) {
            if (item == null) {
                return null;
            }
            return item.getJSONArray(KEY_SUB_LIST);
        }

        public void setRootData(JSONArray data) {
            this.rootData = data;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /**
         * Rebuilds the breadcrumb row from selectedPath, then shows the children of the last
         * entry, or reports the path and dismisses when that entry has none. Both pushItem and
         * breadcrumb taps come here, so the list always follows the end of the path.
         */
        private void refreshBreadcrumb() {
            if (selectedPath == null) {
                return;
            }

            // 删除breadcrumbLayout上的子元素
            breadcrumbLayout.removeAllViews();
            for (JSONObject item : selectedPath) {
                SelectedItemView textView = new SelectedItemView(getActivity());
                textView.setJsonObject(item);
                // 增加子元素
                breadcrumbLayout.addView(textView);

                // 子元素增加点击响应
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (breadcrumbLayout.getChildCount() == 0) {
                            return;
                        }

                        // The first breadcrumb stands for the top-level choice: tapping it empties
                        // the path and restores the root list, and the following refresh draws an
                        // empty row.
                        if (v.equals(breadcrumbLayout.getChildAt(0))) {
                            // 根元素
                            if (v instanceof SelectedItemView) {
                                selectedPath.clear();
                                resetAdapter();
                                refreshBreadcrumb();
                            }
                        } else {
                            if (v instanceof SelectedItemView) {
                                SelectedItemView selectedView = (SelectedItemView) v;
                                JSONObject item = selectedView.getJsonObject();
                                // 希望删除item及其之后的内容
                                int currentIndex = selectedPath.indexOf(item);
                                int pathSize = selectedPath.size();
                                // 预备删除的元素
                                ArrayList<JSONObject> toRemove = new ArrayList<>();
                                for (int start = currentIndex; start < pathSize; start++) {
                                    toRemove.add(selectedPath.get(start));
                                }
                                selectedPath.removeAll(toRemove);
                                if(selectedPath.size() == 0) {
                                    resetAdapter();
                                }
                                refreshBreadcrumb();
                            }
                        }
                    }
                });
            }

            // With an empty path nothing below runs, so the root list has to be restored by the
            // caller, as both branches that empty the path do through resetAdapter.
            if (selectedPath.size() > 0) {
                // 最后一级没有子列表时结束选择，否则展示其子列表
                JSONObject currentItem = selectedPath.get(selectedPath.size() - 1);
                if (!hasSubList(currentItem)) {
                    if (callback != null) {
                        callback.onSelected(selectedPath);
                        dismiss();
                    }
                } else {
                    // A new adapter is made for each level; attaching the listener after
                    // setAdapter still works because holders read it at click time.
                    MultiLevelSelectDataAdapter adapter = new MultiLevelSelectDataAdapter(getSubList(currentItem));
                    recyclerView.setAdapter(adapter);
                    adapter.setOnItemSelectListener(itemListener);
                }
            }
        }

        /**
         * Puts the top-level items back into the list; used when the path becomes empty.
         */
        private void resetAdapter() {
            MultiLevelSelectDataAdapter adapter = new MultiLevelSelectDataAdapter(rootData);
            adapter.setOnItemSelectListener(itemListener);
            recyclerView.setAdapter(adapter);
        }

        private void pushItem(JSONObject item) {
            selectedPath.add(item);
            refreshBreadcrumb();
        }

        public void setCallback(SelectionCallback callback) {
            this.callback = callback;
        }

        /**
         * Runs on every dismissal, including the dismiss after a leaf pick in itemListener;
         * onCancel fires only while confirmed is still false.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            if (!confirmed && callback != null) {
                callback.onCancel();
            }
        }

        /**
         * 子元素view
         */
        public class SelectedItemView extends FrameLayout {

            private TextView textView;

            /**
             * Path entry this breadcrumb stands for; the click handler uses it to find the entry's
             * index in selectedPath.
             */
            private JSONObject data;

            public SelectedItemView(Context context) {
                super(context);
                initView(context);
            }

            private void initView(Context context) {
                inflate(context, R.layout.view_multilevelselect_picker_content_text, this);
                textView = this.findViewById(R.id.multilSelectTextContent_data);
            }

            /**
             * Shows the item's "name"; a null object leaves the previous text in place.
             */
            public void setJsonObject(JSONObject object) {
                this.data = object;
                if (this.data != null) {
                    if (this.textView != null) {
                        this.textView.setText(data.getString("name"));
                    }
                }
            }
            public JSONObject getJsonObject() {
                return this.data;
            }

        }
        /**
         * onSelected receives the dialog's own selectedPath list, not a copy, ordered from the
         * top-level item to the chosen leaf.
         */
        public interface SelectionCallback {
            void onSelected(ArrayList<JSONObject> items);
            void onCancel();
        }
    }
}
