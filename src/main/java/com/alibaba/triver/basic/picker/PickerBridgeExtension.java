/*
 * Bridges two picker actions to native dialogs and sends the user's choice back through the bridge
 * callback. beehiveOptionsPicker reads one or two columns of string options, their initial indexes
 * and button texts. It shows either OptionSelectDialog or PickerFragment, depending on app type,
 * config switch, host app and device brand. A SelectionHolder collects per-column changes until
 * the confirm listener turns them into a JSON response. beehiveMultilevelSelect passes a tree of
 * items to MultiLevelSelectDialog and answers with the names along the chosen path, or with
 * success false on cancel.
 */
package com.alibaba.triver.basic.picker;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingApiContext;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingCallback;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingNode;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingParam;
import com.alibaba.ariver.engine.api.bridge.extension.annotation.BindingRequest;
import com.alibaba.ariver.engine.api.bridge.model.ApiContext;
import com.alibaba.ariver.kernel.api.annotation.ActionFilter;
import com.alibaba.ariver.kernel.api.extension.bridge.BridgeExtension;
import com.alibaba.ariver.kernel.api.security.Permission;
import com.alibaba.ariver.resource.api.models.AppModel;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.triver.basic.picker.tb.OptionSelectDialog;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.utils.TRiverUtils;

import java.util.ArrayList;

public class PickerBridgeExtension implements BridgeExtension {

    @ActionFilter
    public void beehiveOptionsPicker(@BindingApiContext ApiContext apiContext, @BindingRequest JSONObject params, @BindingNode(App.class) App app, @BindingCallback BridgeCallback bridgeCallback) {
        // Shared by the two listeners below, so the updates made by the select listener are what
        // the confirm listener reads.
        final SelectionHolder holder = new SelectionHolder();
        String title = params.getString("title");
        JSONArray options1 = params.getJSONArray("optionsOne");
        String[] optionsOne = new String[options1.size()];
        options1.toArray(optionsOne);
        JSONArray options2 = params.getJSONArray("optionsTwo");
        // A missing or empty "optionsTwo" leaves optionsTwo null, which makes the picker
        // single-column; a missing array gives a size of -1, so it fails the size check just like
        // an empty one.
        String[] optionsTwo = null;
        int options2Size = options2 == null ? -1 : options2.size();
        if (options2Size > 0) {
            optionsTwo = new String[options2Size];
            options2.toArray(optionsTwo);
        }
        // getIntValue yields 0 for a missing key, so absent indexes start each column at its first
        // option.
        int selectedOneIndex = params.getIntValue("selectedOneIndex");
        int selectedTwoIndex = params.getIntValue("selectedTwoIndex");
        String positiveString = params.getString("positiveString");
        String negativeString = params.getString("negativeString");

        final boolean singleColumn = optionsTwo == null;

        // Fallback labels are used only when a key is absent; an explicit empty string is kept as
        // given.
        if (title == null) {
            title = "选择器";
        }
        if (positiveString == null) {
            positiveString = "确定";
        }
        if (negativeString == null) {
            negativeString = "取消";
        }

        // Options start as empty strings and indexes at -1; if no onSelect call arrives before
        // confirm, the response carries these as empty values.
        holder.setOneOption("");
        holder.setTwoOption("");

        Activity activity = apiContext.getActivity();
        // Stores the latest option and position per column; selectedFirstColumn chooses which pair
        // of holder fields is updated.
        PickerFragment.SelectListener listener = new PickerFragment.SelectListener() {
            @Override
            public void onSelect(boolean selectedFirstColumn, String option, int position) {
                if (selectedFirstColumn) {
                    holder.setOneOption(option);
                    holder.setOneIndex(position);
                } else {
                    holder.setTwoOption(option);
                    holder.setTwoIndex(position);
                }
            }
        };

        PickerFragment.ConfirmListener confirmListener = new PickerFragment.ConfirmListener() {
            @Override
            public void onConfirm(boolean confirmed) {
                if (confirmed) {
                    JSONObject response = new JSONObject();
                    // An index of -1, meaning nothing was recorded, is sent as ""; after
                    // onSelect(true, "B", 1) the response has selectedOneIndex 1 and
                    // selectedOneOption "B". Second-column keys are added only for two-column
                    // pickers.
                    response.put("selectedOneIndex", holder.getOneIndex() == -1 ? "" : holder.getOneIndex());
                    response.put("selectedOneOption", holder.getOneOption());
                    if (!singleColumn) {
                        response.put("selectedTwoIndex", holder.getTwoIndex() == -1 ? "" : holder.getTwoIndex());
                        response.put("selectedTwoOption", holder.getTwoOption());
                    }
                    if (bridgeCallback != null) {
                        bridgeCallback.sendJSONResponse(response);
                    }
                } else {
                    // Cancel sends all four keys as empty strings, even for a single-column
                    // picker.
                    JSONObject response = new JSONObject();
                    response.put("selectedOneIndex", "");
                    response.put("selectedOneOption", "");
                    response.put("selectedTwoIndex", "");
                    response.put("selectedTwoOption", "");

                    if (bridgeCallback != null) {
                        bridgeCallback.sendJSONResponse(response);
                    }
                }
            }
        };

        // Without an activity no dialog is shown and the bridge callback is never called.
        if (activity != null) {
            // The styled dialog is used only when bizType is "4" or "2", the config switch allows
            // it, the host check passes and the brand is not Huawei; otherwise PickerFragment is
            // shown, which also takes the negative button text.
            if (isTbBizType(app) && TROrangeController.useTbStylePicker() && TRiverUtils.isTaobaoApp() && !isHuaweiDevice()) {
                OptionSelectDialog dialog = new OptionSelectDialog();
                dialog.setTitle(title);
                dialog.setButtonText(positiveString);
                dialog.setOptions(optionsOne);
                dialog.setSecondOptions(optionsTwo);
                dialog.setSelectedIndex(selectedOneIndex);
                dialog.setSecondSelectedIndex(selectedTwoIndex);
                dialog.setSingleColumn(singleColumn);
                dialog.setSelectListener(listener);
                dialog.setConfirmListener(confirmListener);
                dialog.show(activity.getFragmentManager(), "Picker");
            } else {
                PickerFragment pickerFragment = new PickerFragment();
                pickerFragment.setTitle(title);
                pickerFragment.setPositiveString(positiveString);
                pickerFragment.setNegativeString(negativeString);
                pickerFragment.setOptionsOne(optionsOne);
                pickerFragment.setOptionsTwo(optionsTwo);
                pickerFragment.setSelectedOneIndex(selectedOneIndex);
                pickerFragment.setSelectedTwoIndex(selectedTwoIndex);
                pickerFragment.setSingleColumn(singleColumn);
                pickerFragment.setSelectListener(listener);
                pickerFragment.setConfirmListener(confirmListener);
                pickerFragment.show(activity.getFragmentManager(), "Picker");
            }
        }
    }

    @ActionFilter
    public void beehiveMultilevelSelect(@BindingParam("title") String title,
                                        @BindingParam("list") JSONArray list,
                                        @BindingApiContext ApiContext apiContext,
                                        @BindingCallback final BridgeCallback bridgeCallback
                                        ) {
        // A missing or empty list fails at once with error code -1 instead of opening an empty
        // dialog.
        if (list == null || list.size() == 0) {
            bridgeCallback.sendBridgeResponse(new BridgeResponse.Error(-1, "data list is empty !"));
            return;
        }
        MultiLevelSelectPicker.MultiLevelSelectDialog dialog = new MultiLevelSelectPicker.MultiLevelSelectDialog();
        dialog.setRootData(list);
        dialog.setTitle(title);
        dialog.setCallback(new MultiLevelSelectPicker.MultiLevelSelectDialog.SelectionCallback() {
            @Override
            public void onSelected(ArrayList<JSONObject> items) {
                JSONArray resultArray = new JSONArray();
                for (JSONObject item : items) {
                    JSONObject respItem = new JSONObject();
                    respItem.put("name", item.getString("name"));
                    resultArray.add(respItem);
                }

                JSONObject resp = new JSONObject();
                resp.put("result", resultArray);
                resp.put("success", true);

                bridgeCallback.sendJSONResponse(resp);
            }

            @Override
            public void onCancel() {
                JSONObject resp = new JSONObject();
                resp.put("success", false);

                bridgeCallback.sendJSONResponse(resp);
            }
        });
        dialog.show(apiContext.getActivity().getFragmentManager(), "beehiveMultilevelSelect");

    }

    /**
     * Reads "bizType" from the app model's extended info; any exception along the way, such as a
     * null model, yields "".
     */
    private String getBizType(App app) {
        String bizType;
        try {
            AppModel appModel = app.getData(AppModel.class);
            JSONObject extendInfos = appModel.getExtendInfos();
            bizType = extendInfos.getString("bizType");
        } catch (Exception e) {
            e.printStackTrace();
            bizType = "";
        }
        return bizType;
    }

    private boolean isTbBizType(App app) {
        String bizType = getBizType(app);
        if (TextUtils.isEmpty(bizType)) {
            return false;
        }
        return "4".equals(bizType) || "2".equals(bizType);
    }

    /**
     * Compares Build.BRAND to "huawei" after lower-casing it; an empty brand counts as not Huawei.
     */
    private boolean isHuaweiDevice() {
        String brand = Build.BRAND;
        if (TextUtils.isEmpty(brand)) {
            return false;
        }
        return "huawei".equals(brand.toLowerCase());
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

    /**
     * Holds the option and index for each column, with indexes starting at -1 for nothing chosen;
     * it is used as a raw type here, so the options are stored as Object.
     */
    private class SelectionHolder<T> {
        private T oneOption;
        private int oneIndex = -1;
        private T twoOption;
        private int twoIndex = -1;

        public T getOneOption() {
            return oneOption;
        }

        public void setOneOption(T oneOption) {
            this.oneOption = oneOption;
        }

        public T getTwoOption() {
            return twoOption;
        }

        public void setTwoOption(T twoOption) {
            this.twoOption = twoOption;
        }

        public void setOneIndex(int index) {
            this.oneIndex = index;
        }

        public void setTwoIndex(int index) {
            this.twoIndex = index;
        }

        public int getOneIndex() {
            return this.oneIndex;
        }

        public int getTwoIndex() {
            return this.twoIndex;
        }


    }
}
