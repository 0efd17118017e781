/*
 * Builds the options picker dialog by hand when the fragment creates its dialog, reading every
 * setting from the fields that the setters filled in. Each column is a ScrollPickerView with a
 * ScrollPickerAdapter. When a column settles, the view calls the adapter's notifySelected, which
 * reaches the listener in createPicker; that listener reads the OptionItem tag set by
 * PickerItemBinder and passes its text and index to selectListener. The cancel and confirm buttons
 * and the platform's cancel path (back or outside tap) all go through answer. Its answered flag
 * makes only the first of these reach confirmListener.
 */
package com.alibaba.triver.basic.picker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.triver.basic.api.R;
import com.alibaba.triver.basic.picker.library.ItemViewBinder;
import com.alibaba.triver.basic.picker.library.adapter.ScrollPickerAdapter;
import com.alibaba.triver.basic.picker.library.view.ScrollPickerView;
import com.alibaba.triver.basic.picker.tb.OptionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The default options picker: a bottom dialog with a title, a cancel and a confirm button and one
 * or two wheel columns (layout view_picker_layout, rows my_scroll_picker_item_layout). Every
 * settled row is reported to the select listener; confirm reports true, cancel, back and a tap
 * outside report false. Settings must be made before the dialog is shown.
 */
public class PickerFragment extends DialogFragment {

    /**
     * selectedFirstColumn is true for the left column; position is the index into that column's
     * options array, because createPicker stores i as each OptionItem's index.
     */
    public interface SelectListener {
        void onSelect(boolean selectedFirstColumn, String option, int position);
    }

    /**
     * confirmed is true only when the confirm button is tapped.
     */
    public interface ConfirmListener {
        void onConfirm(boolean confirmed);
    }

    private String title;
    private String positiveString;
    private String negativeString;
    private String[] optionsOne;
    private String[] optionsTwo;
    /**
     * The row placed in the selected slot when the column is first laid out; a negative or too
     * large value leaves the column at its start, which puts item 0 in the slot.
     */
    private int selectedOneIndex;
    private int selectedTwoIndex;
    /**
     * Defaults to true, so optionsTwo and selectedTwoIndex are ignored unless
     * setSingleColumn(false) is called.
     */
    private boolean singleColumn = true;
    private SelectListener selectListener;
    private ConfirmListener confirmListener;
    /**
     * Set by the first answer and never cleared, so this fragment instance reports at most one
     * answer even if it is shown again.
     */
    private boolean answered;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The content view must be set before the findViewById calls below, or they find nothing.
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_picker_layout);
        Window window = dialog.getWindow();
        // Anchors the window to the bottom at full width; the white drawable replaces the default
        // dialog frame behind the layout.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
        // An outside tap cancels the dialog, which reaches onCancel and so answers false.
        dialog.setCanceledOnTouchOutside(true);

        TextView titleView = (TextView) dialog.findViewById(R.id.picker_title);
        TextView cancelView = (TextView) dialog.findViewById(R.id.picker_cancel);
        TextView confirmView = (TextView) dialog.findViewById(R.id.picker_confirm);
        LinearLayout container = (LinearLayout) dialog.findViewById(R.id.picker_container);
        titleView.setText(title);
        cancelView.setText(negativeString);
        confirmView.setText(positiveString);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is given before dismissing; dismiss does not call onCancel, and if
                // another path did answer later, the answered flag would drop that second answer.
                answer(false);
                dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(true);
                dismiss();
            }
        });

        // Zero width with weight 1 makes the columns share the container width, so two columns get
        // half each.
        container.addView(createPicker(true, optionsOne, selectedOneIndex),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // With a null optionsTwo the second column still appears, holding only padding rows.
        if (!singleColumn) {
            container.addView(createPicker(false, optionsTwo, selectedTwoIndex),
                    new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Reached on back press or outside tap, not on the buttons' dismiss.
        super.onCancel(dialog);
        answer(false);
    }

    /**
     * The listener hears exactly one answer per dialog.
     */
    private void answer(boolean confirmed) {
        // A second answer from any path is dropped here.
        if (answered) {
            return;
        }
        answered = true;
        if (confirmListener != null) {
            confirmListener.onConfirm(confirmed);
        }
    }

    /**
     * Offset 2 with 5 visible rows puts the selected slot in the middle, with two padding rows
     * above the data and two below; three options give 3 + 2 + 2 = 7 adapter rows.
     */
    private ScrollPickerView createPicker(final boolean firstColumn, String[] options, int selected) {
        List<OptionItem> items = new ArrayList<>();
        // A null array gives an empty list, so the column shows only padding rows and never
        // reaches selectListener.
        if (options != null) {
            for (int i = 0; i < options.length; i++) {
                OptionItem item = new OptionItem();
                item.index = i;
                item.text = options[i];
                items.add(item);
            }
        }
        ScrollPickerView picker = new ScrollPickerView(getActivity());
        picker.setLayoutManager(new LinearLayoutManager(getActivity()));
        picker.setAdapter(new ScrollPickerAdapter.Builder<OptionItem>(getActivity())
                .setDataList(items)
                .setSelectedItemOffset(2)
                .setVisibleItemNumber(5)
                .setDividerColor("#E0E0E0")
                .setItemViewBinder(new PickerItemBinder())
                .setOnItemSelectedListener(new ScrollPickerAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(View view) {
                        // The tag is the bound OptionItem, or null on padding rows, so the
                        // instanceof check keeps padding rows from being reported.
                        Object tag = view.getTag();
                        if (selectListener != null && tag instanceof OptionItem) {
                            OptionItem item = (OptionItem) tag;
                            selectListener.onSelect(firstColumn, item.text, item.index);
                        }
                    }
                })
                .build());
        // Putting adapter position selected at the top places data item selected in the middle
        // slot: selected 3 shows positions 3 to 7, and position 5 holds item 3.
        if (selected >= 0 && selected < items.size()) {
            ((LinearLayoutManager) picker.getLayoutManager()).scrollToPositionWithOffset(selected, 0);
        }
        return picker;
    }

    /**
     * Binds each row's text and keeps the OptionItem as the view tag, which the selection listener
     * above reads back.
     */
    private static class PickerItemBinder implements ItemViewBinder<OptionItem> {
        @Override
        public int getLayoutId() {
            return R.layout.my_scroll_picker_item_layout;
        }

        @Override
        public void bindItem(View view, OptionItem itemData) {
            TextView textView = (TextView) view.findViewById(R.id.tv_content);
            // Padding rows get empty text and a null tag.
            textView.setText(itemData != null ? itemData.text : "");
            view.setTag(itemData);
        }

        @Override
        public void updateHighlight(View view, boolean isCurrent) {
            TextView textView = (TextView) view.findViewById(R.id.tv_content);
            // The row in the slot is drawn dark and the others grey; the adapter resets every row
            // to grey when it binds it.
            textView.setTextColor(isCurrent ? Color.parseColor("#FF111111") : Color.parseColor("#FF999999"));
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPositiveString(String positiveString) {
        this.positiveString = positiveString;
    }

    public void setNegativeString(String negativeString) {
        this.negativeString = negativeString;
    }

    public void setOptionsOne(String[] optionsOne) {
        this.optionsOne = optionsOne;
    }

    public void setOptionsTwo(String[] optionsTwo) {
        this.optionsTwo = optionsTwo;
    }

    public void setSelectedOneIndex(int selectedOneIndex) {
        this.selectedOneIndex = selectedOneIndex;
    }

    public void setSelectedTwoIndex(int selectedTwoIndex) {
        this.selectedTwoIndex = selectedTwoIndex;
    }

    public void setSingleColumn(boolean singleColumn) {
        this.singleColumn = singleColumn;
    }

    /**
     * The two listeners are read when an event happens, not when the dialog is built, so they can
     * be changed while it is shown.
     */
    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }
}
