/*
 * A bottom-docked dialog that lets the user scroll through one or two columns of text options. The
 * caller sets the title, button text, option arrays, starting indices, column mode and listeners
 * through setters before the dialog is created. onCreateDialog builds the window, binds the title
 * and buttons, then turns each option array into OptionItems and puts each list in its own
 * ScrollPickerView. Each selection change is reported to the SelectListener with a column flag,
 * text and index. The close and confirm buttons report false or true to the ConfirmListener, then
 * dismiss the dialog.
 */
package com.alibaba.triver.basic.picker.tb;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.PickerFragment;
import com.alibaba.triver.basic.picker.library.adapter.ScrollPickerAdapter;
import com.alibaba.triver.basic.picker.library.view.ScrollPickerView;

import java.util.ArrayList;
import java.util.List;

public class OptionSelectDialog extends DialogFragment {

    private String title;

    private String subtitle;

    private String buttonText;

    /**
     * Labels for the first, or only, column; each label's array position becomes its reported
     * index.
     */
    private String[] options;

    /**
     * Read only when singleColumn is false.
     */
    private String[] secondOptions;

    private PickerFragment.SelectListener selectListener;

    private PickerFragment.ConfirmListener confirmListener;

    /**
     * Zero-based position the first column scrolls to when it is built; not range-checked here.
     */
    private int selectedIndex;

    private int secondSelectedIndex;

    /**
     * Defaults to one column; set it to false before creation to build both columns.
     */
    private boolean singleColumn = true;

    private TextView titleView;

    private TextView confirmButton;

    private ImageView closeButton;

    private LinearLayout container;

    private ScrollPickerView scrollPicker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Title, button text, options, indices and column mode are read only while this runs, so
        // changing them later does not update a shown dialog; the two listeners are read when
        // events happen.
        Dialog dialog = new Dialog(getActivity(), R.style.TbBottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_tb_option_select_dialog);
        // Must be found before addPickerViews runs, because the pickers are added into it.
        container = (LinearLayout) dialog.findViewById(R.id.triver_tb_option_select_list_container);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // Docks the window to the bottom at full width and content height; the transparent
            // window background leaves only the layout's own background visible.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(true);
        bindViews(dialog);
        addPickerViews();
        return dialog;
    }

    private void bindViews(Dialog dialog) {
        titleView = (TextView) dialog.findViewById(R.id.triver_tb_option_select_title);
        confirmButton = (TextView) dialog.findViewById(R.id.triver_tb_option_select_button);
        closeButton = (ImageView) dialog.findViewById(R.id.triver_tb_option_select_close_button);
        if (titleView != null) {
            titleView.setText(title);
        }
        if (confirmButton != null) {
            confirmButton.setText(buttonText);
        }
        // Both buttons notify the confirm listener before dismissing, false for close and true for
        // confirm; no chosen values are passed here, since they have already gone out through
        // selectListener.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(false);
                }
                OptionSelectDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm(true);
                }
                OptionSelectDialog.this.dismiss();
            }
        });
    }

    private void addPickerViews() {
        if (singleColumn) {
            // In single-column mode the picker goes straight into the container and reports itself
            // as the left column.
            ScrollPickerView picker = createPicker(true, toItems(options), selectedIndex);
            if (container != null) {
                container.addView(picker);
            }
        } else {
            // Two columns go into separate frame layouts inside the container; the first reports
            // leftColumn true and the second false, so the select listener can tell them apart.
            List<OptionItem> first = toItems(options);
            List<OptionItem> second = toItems(secondOptions);
            ScrollPickerView firstPicker = createPicker(true, first, selectedIndex);
            ScrollPickerView secondPicker = createPicker(false, second, secondSelectedIndex);
            if (container != null) {
                FrameLayout containerLayout = container.findViewById(R.id.triver_tb_option_select_list_container_1);
                containerLayout.addView(firstPicker);
                FrameLayout container1 = container.findViewById(R.id.triver_tb_option_select_list_container_2);
                container1.addView(secondPicker);
            }
        }
    }

    /**
     * Builds a picker with a vertical LinearLayoutManager and an adapter over data that binds rows
     * through OptionItemBinder, then scrolls to the select position.
     */
    private ScrollPickerView createPicker(final boolean leftColumn, List<OptionItem> data, int select) {
        ScrollPickerView picker = new ScrollPickerView(getActivity());
        picker.setTbPicker(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        picker.setLayoutManager(layoutManager);
        picker.setAdapter(new ScrollPickerAdapter.Builder<OptionItem>(getActivity())
            .setDataList(data)
            .setSelectedItemOffset(1)
            .setVisibleItemNumber(4)
            .setDividerColor("#ED5275")
                .setItemViewBinder(new OptionItemBinder())
                .setOnItemClickListener(new ScrollPickerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view) {
                    }
                })
                .setOnItemSelectedListener(new ScrollPickerAdapter.OnItemSelectedListener() {
                    // Per-picker state holding the row currently tinted as selected, so only that
                    // row is reset when the selection moves.
                    View selectedView = null;

                    @Override
                    public void onItemSelected(View view) {
                        // Backgrounds change only when a different view is selected, but the
                        // listener below is notified on every call, including repeats of the same
                        // view.
                        if (!view.equals(selectedView)) {
                            if (selectedView != null) {
                                selectedView.setBackgroundColor(Color.parseColor("#EFEFEF"));
                            }
                            selectedView = view;
                            view.setBackgroundColor(Color.parseColor("#EFD9D0"));
                        }
                        if (selectListener != null) {
                            try {
                                // The tag is the OptionItem set by OptionItemBinder; a null tag
                                // makes item.text throw, which is caught and printed, so that
                                // selection is not reported.
                                OptionItem item = (OptionItem) view.getTag();
                                selectListener.onSelect(leftColumn, item.text, item.index);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                })
            .build());
        // Fills the parent container in both directions.
        picker.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT));
        // scroll to the specified position
        ((LinearLayoutManager)picker.getLayoutManager()).scrollToPositionWithOffset(select, 0);
        return picker;
    }

    /**
     * Numbers labels by array position, so {"A","B"} gives index 0 "A" and index 1 "B", and
     * duplicate labels keep distinct indices; null or empty input gives an empty list.
     */
    private List<OptionItem> toItems(String[] array) {
        if (array == null || array.length == 0) {
            return new ArrayList<>();
        }
        List<OptionItem> ret = new ArrayList<>(array.length);
        int index = 0;
        for (String item : array) {
            OptionItem optionItem = new OptionItem();
            optionItem.index = index++;
            optionItem.text = item;
            ret.add(optionItem);
        }
        return ret;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public void setOptions(String[] options) {
        this.options = options;
    }

    public void setSecondOptions(String[] secondOptions) {
        this.secondOptions = secondOptions;
    }

    public void setSelectListener(PickerFragment.SelectListener listener) {
        this.selectListener = listener;
    }

    public void setConfirmListener(PickerFragment.ConfirmListener listener) {
        this.confirmListener = listener;
    }

    /**
     * Passed as the adapter position to scroll to, so it counts from zero over options.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setSecondSelectedIndex(int secondSelectedIndex) {
        this.secondSelectedIndex = secondSelectedIndex;
    }

    /**
     * With false, both option arrays are built into columns, and the layout must contain both
     * frame containers.
     */
    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }
}
