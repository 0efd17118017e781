/*
 * Provides the danmaku entry view and sends a danmaku typed by the user. A tap on the entry, or a
 * DanmakuSendEvent delivered through the context, runs onEntryClicked. That method asks for login
 * if needed. In landscape full screen it hands a TextCallback to DialogActivity and starts it; in
 * portrait full screen or full-screen mode it builds an edit panel once, inside a transparent
 * Dialog, and opens the keyboard. Both paths strip newlines and call sendDanmaku, which checks the
 * length and posts a request through the context's network adapter, then reports to the send
 * listener, shows a toast and settles any pending event callback. Lifecycle and screen changes
 * hide the entry view.
 */
package com.taobao.avplayer.playercontrol.danmaku;

import android.app.Dialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.taobao.avplayer.DWContext;
import com.taobao.avplayer.DWLifecycleType;
import com.taobao.avplayer.DWVideoScreenType;
import com.taobao.avplayer.VideoStateListener;
import com.taobao.avplayer.common.LifecycleListener;
import com.taobao.avplayer.common.NetworkCallback;
import com.taobao.avplayer.common.UserLoginAdapter;
import com.taobao.avplayer.common.VideoEventCallback;
import com.taobao.avplayer.core.model.DWRequest;
import com.taobao.avplayer.core.model.DWResponse;
import com.taobao.avplayer.event.EventCallback;
import com.taobao.avplayer.event.EventSubscriber;
import com.taobao.avplayer.event.EventType;
import com.taobao.avplayer.event.events.DanmakuSendEvent;
import com.taobao.avplayer.playercontrol.hiv.DialogActivity;
import com.taobao.avplayer.playercontrol.hiv.InteractiveTracker;
import com.taobao.avplayer.utils.ScreenUtils;
import com.taobao.interactive.sdk.R;

import java.util.HashMap;
import java.util.Map;

public class DanmakuInputDialog implements VideoStateListener, EventSubscriber<DanmakuSendEvent>, VideoEventCallback, LifecycleListener {
    private DWContext context;
    private DanmakuSendListener sendListener;
    private View entryView;
    private View editPanel;
    private EditText editText;
    private Dialog dialog;
    /**
     * Set once the edit panel is inflated and wired, so the panel, its listeners and the dialog
     * content are built only once.
     */
    private boolean editPanelCreated;
    private final InputMethodManager inputMethodManager;
    /**
     * Latest text of the edit field, refreshed by the TextWatcher after every change; the send
     * button reads this rather than the field itself.
     */
    private String pendingText;
    /**
     * Callback of the DanmakuSendEvent being handled; it is set in onEvent and cleared after the
     * first success or error, so it is settled at most once.
     */
    private EventCallback eventCallback;
    private DWLifecycleType lifecycle;

    public static abstract class TextCallback {
        public abstract void onTextSent(String str);
    }

    /**
     * Needs a context whose activity is available: the input method service, the dialog and the
     * entry view are all created from it here. Registering as a DanmakuSendEvent subscriber lets
     * other components open the input the same way a tap on the entry does.
     */
    public DanmakuInputDialog(DWContext context) {
        this.context = context;
        this.inputMethodManager = (InputMethodManager) this.context.getActivity().getSystemService("input_method");
        this.dialog = new Dialog(this.context.getActivity(), R.style.DWTransparent);
        this.dialog.getWindow().setSoftInputMode(32);
        createEntryView();
        this.context.registerSubscriber(new DanmakuSendEvent(), this);
    }

    public void setSendListener(DanmakuSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Returns false and does nothing until the edit panel is built, because editText is only
     * assigned there. Otherwise it shows the dialog if needed. About 100 ms later it focuses the
     * field, opens the keyboard and registers for back-key events, which onKeyBack then uses to
     * close the editor.
     */
    private boolean showEditor() {
        if (this.editText == null) {
            return false;
        }
        if (!this.dialog.isShowing()) {
            this.dialog.show();
        }
        this.editText.postDelayed(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                DanmakuInputDialog.this.editText.requestFocus();
                DanmakuInputDialog.this.inputMethodManager.showSoftInput(DanmakuInputDialog.this.editText, 0);
                DanmakuInputDialog.this.context.registerKeyBackEventListener(DanmakuInputDialog.this);
            }
        }, 100L);
        return true;
    }

    /**
     * Undoes showEditor after the same 100 ms delay: it stops back-key events, hides the keyboard
     * and dismisses the dialog. In any screen type other than NORMAL it also hides the activity's
     * system UI again. Does nothing if the panel was never built.
     */
    private void hideEditor() {
        if (this.editText != null) {
            this.editText.postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    DanmakuInputDialog.this.context.unregisterKeyBackEventListener(DanmakuInputDialog.this);
                    DanmakuInputDialog.this.inputMethodManager.hideSoftInputFromWindow(DanmakuInputDialog.this.editText.getWindowToken(), 0);
                    if (DanmakuInputDialog.this.dialog.isShowing()) {
                        DanmakuInputDialog.this.dialog.dismiss();
                    }
                    if (DanmakuInputDialog.this.context.screenType() != DWVideoScreenType.NORMAL) {
                        ScreenUtils.hideSystemUI(DanmakuInputDialog.this.context.getActivity().getWindow());
                    }
                }
            }, 100L);
        }
    }

    /**
     * Chooses the input path. If a login adapter is present and reports no login, login(true) is
     * called and the tap ends there, so the user must tap again after logging in; a missing
     * adapter counts as logged in. In normal, non-full-screen mode no branch matches and nothing
     * happens.
     */
    private void onEntryClicked() {
        UserLoginAdapter userLoginAdapter = this.context.getUserLoginAdapter();
        if (userLoginAdapter != null && !userLoginAdapter.isLogin()) {
            userLoginAdapter.login(true);
        } else if (this.context.screenType() == DWVideoScreenType.LANDSCAPE_FULL_SCREEN) {
            Map<String, String> exArgs = InteractiveTracker.buildUtParams(this.context, null);
            InteractiveTracker.commitClick(this.context, "barrageclick", exArgs);
            Intent dialogIntent = new Intent(this.context.getActivity(), DialogActivity.class);
            // Runs when DialogActivity returns text. The send click is tracked before the empty
            // check, so empty attempts are tracked too. Empty text only shows a toast; otherwise
            // newlines are removed, e.g. "hi\nthere" becomes "hithere".
            TextCallback callback = new TextCallback() {
                @Override // com.taobao.avplayer.playercontrol.danmaku.DanmakuInputDialog.TextCallback
                public void onTextSent(String text) {
                    Map<String, String> exArgs2 = InteractiveTracker.buildUtParams(DanmakuInputDialog.this.context, null);
                    InteractiveTracker.commitClick(DanmakuInputDialog.this.context, "barragesent", exArgs2);
                    if (TextUtils.isEmpty(text)) {
                        DanmakuInputDialog.this.context.showToast("弹幕信息不能为空！");
                        return;
                    }
                    String text2 = text.replace("\n", "");
                    // sendDanmaku is only reached with a send listener set, and its success
                    // handler calls that listener without a check.
                    if (DanmakuInputDialog.this.sendListener != null) {
                        DanmakuInputDialog.this.sendDanmaku(text2);
                    }
                }
            };
            // The callback is stored in DialogActivity's static holder before startActivity; a
            // failure to start is only written to the log.
            try {
                DialogActivity.danmakuCallback.getAndSet(callback);
                this.context.getActivity().startActivity(dialogIntent);
            } catch (Throwable e) {
                this.context.mTlogAdapter.log("start danmaku dialog activity error:" + e);
            }
        } else if (this.context.screenType() == DWVideoScreenType.PORTRAIT_FULL_SCREEN || this.context.getFullScreenMode()) {
            Map<String, String> exArgs2 = InteractiveTracker.buildUtParams(this.context, null);
            InteractiveTracker.commitClick(this.context, "barrageclick", exArgs2);
            // The panel is inflated and wired on the first such tap only; later taps reuse it and
            // go straight to showEditor.
            if (!this.editPanelCreated) {
                this.editPanelCreated = true;
                this.editPanel = LayoutInflater.from(this.context.getActivity()).inflate(R.layout.dw_danma_normal_edit_layout, null);
                // A tap on the panel's root view closes the editor without sending.
                this.editPanel.findViewById(R.id.dw_danma_normal_edit_root).setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        DanmakuInputDialog.this.hideEditor();
                    }
                });
                this.editText = (EditText) this.editPanel.findViewById(R.id.dw_danma_normal_edit);
                this.editText.addTextChangedListener(new TextWatcher() {
                    @Override // android.text.TextWatcher
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override // android.text.TextWatcher
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override // android.text.TextWatcher
                    public void afterTextChanged(Editable s) {
                        DanmakuInputDialog.this.pendingText = s.toString();
                    }
                });
                Button sendButton = (Button) this.editPanel.findViewById(R.id.dw_danma_normal_edit_send);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View v) {
                        Map<String, String> exArgs3 = InteractiveTracker.buildUtParams(DanmakuInputDialog.this.context, null);
                        InteractiveTracker.commitClick(DanmakuInputDialog.this.context, "barragesent", exArgs3);
                        // Checks pendingText, not the field; empty text shows a toast and leaves
                        // the editor open.
                        if (TextUtils.isEmpty(DanmakuInputDialog.this.pendingText)) {
                            DanmakuInputDialog.this.context.showToast("弹幕信息不能为空！");
                            return;
                        }
                        DanmakuInputDialog.this.pendingText = DanmakuInputDialog.this.pendingText.replace("\n", "");
                        if (DanmakuInputDialog.this.sendListener != null) {
                            DanmakuInputDialog.this.sendDanmaku(DanmakuInputDialog.this.pendingText);
                        }
                        // Clearing the field fires afterTextChanged, which resets pendingText to
                        // an empty string before the editor is hidden.
                        DanmakuInputDialog.this.editText.setText("");
                        DanmakuInputDialog.this.hideEditor();
                    }
                });
                this.dialog.setContentView(this.editPanel);
            }
            showEditor();
        }
    }

    private void createEntryView() {
        this.entryView = LayoutInflater.from(this.context.getActivity()).inflate(R.layout.dw_danma_write_layout, null, false);
        this.entryView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View v) {
                DanmakuInputDialog.this.onEntryClicked();
            }
        });
    }

    /**
     * Keeps the event's callback for sendDanmaku to settle, then acts like a tap on the entry. If
     * that tap ends at the login prompt or matches no branch, the callback stays stored until a
     * later send settles it.
     */
    @Override // com.taobao.avplayer.event.EventSubscriber
    public void onEvent(DanmakuSendEvent event, EventCallback callback) {
        this.eventCallback = callback;
        onEntryClicked();
    }

    /**
     * Rejects text longer than 20 by String.length(), so 21 characters fail and 20 pass. Without a
     * network adapter it fails early. Neither case touches the event callback. The request needs
     * login and carries the video id as targetId, the text as content, and the player's current
     * position as a decimal string vtime, e.g. 15320 becomes "15320".
     */
    private void sendDanmaku(final String text) {
        if (!TextUtils.isEmpty(text) && text.length() > 20) {
            this.context.showToast("弹幕信息不能超过20个字符！");
        } else if (this.context.mNetworkAdapter == null) {
            this.context.showToast("弹幕信息发送失败！");
        } else {
            DWRequest request = new DWRequest();
            request.responseClass = null;
            request.apiName = "mtop.taobao.social.barrage.publish";
            request.apiVersion = "1.0";
            request.needLogin = true;
            request.useWua = true;
            request.paramMap = new HashMap<>();
            // A namespace parameter is added only for these two video source values; any other
            // source sends the request without one.
            if ("YKVideo".equals(this.context.getVideoSource())) {
                request.paramMap.put("namespace", Long.toString(600010502L));
            } else if ("TBVideo".equals(this.context.getVideoSource())) {
                request.paramMap.put("namespace", Long.toString(600010501L));
            }
            request.paramMap.put("targetId", this.context.getVideoId());
            request.paramMap.put("content", text);
            request.paramMap.put("vtime", Long.toString(this.context.getVideo().getCurrentPosition()));
            // On success the send listener gets the text, a toast appears and any pending event
            // callback gets SUCCESS. On error the callback gets an exception and a failure toast
            // appears. In both cases the callback is cleared, so it fires only once.
            this.context.mNetworkAdapter.sendRequest(new NetworkCallback() {
                @Override // com.taobao.avplayer.common.NetworkCallback
                public void onSuccess(DWResponse response) {
                    DanmakuInputDialog.this.sendListener.onSend(text);
                    DanmakuInputDialog.this.context.showToast("弹幕信息发送成功！");
                    if (DanmakuInputDialog.this.eventCallback != null) {
                        DanmakuInputDialog.this.eventCallback.onEventComplete(EventType.SUCCESS, DanmakuInputDialog.this);
                        DanmakuInputDialog.this.eventCallback = null;
                    }
                }

                @Override // com.taobao.avplayer.common.NetworkCallback
                public void onError(DWResponse response) {
                    if (DanmakuInputDialog.this.eventCallback != null) {
                        DanmakuInputDialog.this.eventCallback.onEventException(DanmakuInputDialog.this);
                        DanmakuInputDialog.this.eventCallback = null;
                    }
                    DanmakuInputDialog.this.context.showToast("发送失败，服务器被妖怪抓走啦");
                }
            }, request);
        }
    }

    /**
     * Records the phase, then hides the entry for BEFORE, MID_BEGIN, MID_END and AFTER. MID calls
     * onMidPlayback only outside full-screen mode; in full-screen mode MID leaves the entry as it
     * is.
     */
    @Override // com.taobao.avplayer.common.LifecycleListener
    public void onLifecycleChanged(DWLifecycleType type) {
        this.lifecycle = type;
        if (type == DWLifecycleType.BEFORE) {
            hideEntry();
        } else if (type == DWLifecycleType.MID && !this.context.getFullScreenMode()) {
            onMidPlayback();
        } else if (type == DWLifecycleType.MID_BEGIN || type == DWLifecycleType.MID_END || type == DWLifecycleType.AFTER) {
            hideEntry();
        }
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoPrepared(Object p) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoProgressChanged(int a, int b, int c) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoSeekTo(int a) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoPause(boolean userTriggered) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoStart() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoPlay() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoClose() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoComplete() {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoError(Object error, int arg1, int arg2) {
    }

    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoInfo(Object info, long infoCode, long extraCode, long speed, Object msg) {
    }

    /**
     * Any screen change hides the entry, whatever the new type.
     */
    @Override // com.taobao.avplayer.VideoStateListener
    public void onVideoScreenChanged(DWVideoScreenType newScreenType) {
        hideEntry();
    }

    public View getView() {
        return this.entryView;
    }

    public void hideEntry() {
        this.entryView.setVisibility(8);
    }

    /**
     * The back key closes the editor, empties DialogActivity's static callback holder and returns
     * true to the caller.
     */
    @Override // com.taobao.avplayer.common.VideoEventCallback
    public boolean onKeyBack(KeyEvent event) {
        hideEditor();
        DialogActivity.danmakuCallback.getAndSet(null);
        return true;
    }

    public void onMidPlayback() {
    }
}
