/*
 * Carries tracking extras for a danmaku dialog and one static, weakly held text callback.
 */
package com.taobao.avplayer.playercontrol.danmaku;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Map;

public class DanmakuDialogDTO implements Serializable {
    public static WeakReference<DanmakuInputDialog.TextCallback> callback;
    public Map<String, String> utExtraParams;
}
