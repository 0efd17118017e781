/*
 * Lazily created singleton that reads the text of the first item in the primary clip and empties
 * the clipboard.
 */
package com.callato.mfhk.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.Objects;

public class ClipboardUtil {

    private static ClipboardUtil sManager;

    public static ClipboardUtil getManager() {
        if (sManager == null) {
            synchronized (ClipboardUtil.class) {
                if (sManager == null) {
                    sManager = new ClipboardUtil();
                }
            }
        }
        return sManager;
    }

    /**
     * Returns "" when there is no primary clip or its first item has no text, so callers get a
     * string they can compare without a null check.
     */
    public String getClipContent(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (!cmb.hasPrimaryClip()) {
            return "";
        }
        ClipData.Item item = cmb.getPrimaryClip().getItemAt(0);
        // An item that holds only a URI or an intent has null text and yields "".
        if (item.getText() != null && !item.getText().toString().equals("")) {
            return item.getText().toString();
        }
        return "";
    }

    //清空粘贴板中的数据
    public void clearClipboard(Context context) {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cmb != null) {
            // Re-sets the current clip and then empties the text. The clip is re-set only if
            // there is a primary clip.
            ClipData clip = cmb.getPrimaryClip();
            if (clip != null) {
                cmb.setPrimaryClip(clip);
            }
            // Runs whether or not a clip existed, so the clipboard ends with empty text in both
            // cases.
            cmb.setText(null);
        }
    }

}
