/*
 * Hosts a native single-line text field in a web page as the "input" embed type. Props arrive as
 * string maps (onCreate, getView) or JSON objects (onReceivedRender, onReceivedMessage).
 * parseParams turns them into fields, and applyViewProperties pushes those fields onto the
 * TBEditText. Typing is turned into keydown, keyup, input and linechange events sent to the page
 * through sendInputEvent. Page "focus" and "blur" messages show or hide the soft keyboard and send
 * matching events. The shared applyingValue flag keeps text set by the code from being reported as
 * typing.
 */
package com.alibaba.triver.triver_render.view.input;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.alibaba.ariver.engine.api.bridge.extension.BridgeCallback;
import com.alibaba.ariver.engine.api.bridge.extension.BridgeResponse;
import com.alibaba.ariver.engine.api.embedview.IEmbedCallback;
import com.alibaba.ariver.integration.embedview.BaseEmbedView;
import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * Acts as its own text watcher, click listener and editor action listener, so every widget
 * callback works on the same parsed field state.
 */
public class InputEmbedView extends BaseEmbedView implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    public static final String TYPE_INPUT = "input";
    public static final String LOG_TAG = "InputEmbed";
    private static final String RETURN_TYPE_KEY = "returnType";
    /**
     * Built in getView and null before then; it stays null if onCreate found no context, which is
     * why the appliers and the focus helpers check for null.
     */
    private TBEditText editText;

    /**
     * Taken from the outer app in onCreate; getView builds no widget without it, and
     * focusAndShowKeyboard uses it to reach the input method service.
     */
    private Context context;
    /**
     * Last line count reported to the page; starting at 1 means a linechange event fires only when
     * the widget reports a different count.
     */
    private int lineCount = 1;

    //render props
    private int maxLength = 140;
    private String value;
    private String name;
    private String type;
    private boolean password;
    private boolean disabled;
    /**
     * This default holds only until the first parseParams call, which sets the flag to false
     * whenever the focus key is absent.
     */
    private boolean focus = true;
    private String returnType = "done";
    private String placeHolder;
    private String placeHolderStyle;
    private String placeHolderClass;
    private String placeHolderColor;
    private String placeHolderSize;
    private String color;
    private String backgroundColor;
    private String fontSize;
    private boolean confirmHold = false;
    private int cursor = 0;
    /**
     * -1 means no selection was requested; restoreSelection needs both ends set before it acts.
     */
    private int selectionStart = -1;
    private int selectionEnd = -1;
    private boolean randomNumber = false;
    private boolean controlled = false;
    /**
     * Only the JSON parseParams sets this; the map variant keeps the earlier value, which starts
     * as "text".
     */
    private String keyboard = "text";
    /**
     * True only while applyViewProperties writes value into the widget, so onTextChanged sends no
     * events for that change.
     */
    private boolean applyingValue = false;

    @Override
    public void onCreate(Map<String, String> params) {
        super.onCreate(params);
        if (mOuterApp != null && mOuterApp.getAppContext() != null) {
            this.context = mOuterApp.getAppContext().getContext();
        }
        parseParams(params);
    }

    @Override
    public View getView(int width, int height, String type, String id, Map<String, String> params) {
        logMessage(params.toString());
        parseParams(params);
        if (context != null) {
            editText = new TBEditText(context);
            editText.setWidth(width);
            editText.setHeight(height);
            applyViewProperties();
            // Listeners are attached after the first applyViewProperties, so the initial setText
            // reaches neither watcher nor editor-action handler.
            editText.addTextChangedListener(this);
            editText.setOnEditorActionListener(this);
            return editText;
        }
        return null;
    }

    /**
     * Writes every parsed prop onto the widget and is called both at creation and on each render
     * update. Each call overwrites the text, hint, filters, colors and IME options with the latest
     * values. It does nothing before getView has built the widget.
     */
    private void applyViewProperties() {
        if (editText == null)
            return;
        editText.setPadding(0, 0, 0, 0);
        editText.setMaxLines(1);
        applyInputType();
        applyingValue = true;
        editText.setText(value);
        applyingValue = false;
        editText.setHint(placeHolder);
        // Removing the click listener when disabled means a tap can no longer reach
        // focusAndShowKeyboard.
        if (disabled) {
            editText.setEnabled(false);
            editText.setOnClickListener(null);
        } else {
            editText.setEnabled(true);
            editText.setOnClickListener(this);
        }
        // A negative maxlength removes every filter, so length is unlimited; otherwise, for
        // example, 140 caps the text at 140 characters.
        editText.setFilters(maxLength < 0 ? new InputFilter[0] : new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        // focus is false unless the prop says "true", so the field is not focusable until
        // focusAndShowKeyboard forces focusability on.
        editText.setFocusable(focus);
        applyColors();
        applyTextSize();
        applyImeOptions();
        // When TBEditText reports Back, the field only drops focus; no blur event is sent on this
        // path.
        editText.setKeyBordHideListener(new TBEditText.OnKeyBoardHideListener() {
            @Override
            public void onHide() {
                editText.clearFocus();
            }
        });
    }

    /**
     * Maps returnType to the keyboard's action button only when type is "text" in any letter case.
     * Any other returnType leaves the current IME options as they are. Because the map parser
     * defaults type to "", props parsed from a map never reach the switch.
     */
    private void applyImeOptions() {
        if (null == returnType) {
            return;
        }
        if (!"text".equalsIgnoreCase(type)) {
            return;
        }
        switch (returnType) {
            case "go":
                editText.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
            case "search":
                editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "send":
                editText.setImeOptions(EditorInfo.IME_ACTION_SEND);
                break;
            case "next":
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "done":
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
        }
    }

    /**
     * Sets the text size in sp from fontSize via parseFontSize; for example "16px" gives 16, and
     * an empty value gives 18.
     */
    private void applyTextSize() {
        float textSize = parseFontSize(fontSize);
        parseFontSize(placeHolderSize);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * Background falls back to white, and text and hint fall back to black, when the prop is empty
     * or cannot be parsed.
     */
    private void applyColors() {
        int defaultBgColor = parseColor(backgroundColor, Color.rgb(255, 255, 255));
        int defaultPlaceHolColor = parseColor(placeHolderColor, Color.rgb(0, 0, 0));
        int defaultTextColor = parseColor(color, Color.rgb(0, 0, 0));
        editText.setHintTextColor(defaultPlaceHolColor);
        editText.setTextColor(defaultTextColor);
        editText.setBackgroundColor(defaultBgColor);
    }

    /**
     * Moves the caret only when cursor lies strictly between 0 and the text length. For "hello",
     * cursor 3 places the caret at 3, while 0 or 5 is ignored.
     */
    private void restoreCursor() {
        if (cursor > 0) {
            if (cursor < editText.getText().length()) {
                editText.setSelection(cursor);
            }
        }
    }

    /**
     * Applies the range only when start and end are both set (not -1) and each is below the text
     * length; for example, start 1 and end 3 on "hello" selects "el".
     */
    private void restoreSelection() {
        if (selectionStart != -1) {
            if (selectionStart < editText.getText().length()) {
                if (selectionEnd != -1) {
                    if (selectionEnd < editText.getText().length()) {
                        editText.setSelection(selectionStart, selectionEnd);
                    }
                }
            }
        }
    }

    /**
     * Picks the input class or key listener from keyboard. An empty or unknown keyboard value
     * leaves the widget's earlier input setup in place.
     */
    private void applyInputType() {
        // The password variation is set with the text class, and the keyboard setting is ignored in
        // this case.
        if (password) {
            // password input ignores the keyboard parameter
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            return;
        }
        if (!TextUtils.isEmpty(keyboard)) {
            switch (keyboard) {
                case "idcardpad":
                case "idcard":
                    // ID-card keyboards report a text input class but accept only digits and X/x,
                    // so other typed characters are filtered out.
                    editText.setKeyListener(new NumberKeyListener() {

                        @Override
                        public int getInputType() {
                            return InputType.TYPE_CLASS_TEXT;
                        }

                        @Override
                        protected char[] getAcceptedChars() {
                            return new char[]{
                                    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'X','x'
                            };
                        }
                    });
                    break;
                case "numberpad":
                case "digit":
                case "number":
                    // Numeric variants request the number class, pass Configuration.KEYBOARD_12KEY
                    // as the raw input type, then limit accepted characters to digits and the dot.
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    editText.setRawInputType(Configuration.KEYBOARD_12KEY);
                    editText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
                    break;
                case "text":
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                default:
                    break;
            }
        }
    }

    @Override
    public void onReceivedMessage(String action, JSONObject param, BridgeCallback callback) {
        logMessage("action is " + action);
        if (TextUtils.isEmpty(action)) {
            return;
        }
        parseParams(param);
        if (action.equalsIgnoreCase("focus")) {
            focusAndShowKeyboard();
        } else if (action.equalsIgnoreCase("blur")) {
            // Passing false makes the blur event carry strKey "0".
            hideKeyboard(false);
        }
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("success", "true");
        callback.sendJSONResponse(jsonObject);
    }

    @Override
    public void onReceivedRender(JSONObject params, BridgeCallback callback) {
        logMessage("onReceiveRender : " + params);
        parseParams(params);
        applyViewProperties();
        callback.sendBridgeResponse(BridgeResponse.SUCCESS);
    }

    /**
     * Builds a payload holding the current widget text and this view's id, then posts it to the
     * page under the given event name. The response is ignored. editText must already exist, since
     * the value is read from it.
     */
    public void sendInputEvent(String type, int keyCode, String strKey, String extData) {
        if (TextUtils.isEmpty(type)) {
            return;
        }
        JSONObject object = new JSONObject();
        object.put("keyCode", keyCode);
        object.put("strKey", strKey);
        object.put("extData", extData);
        object.put("value", editText.getText().toString());
        object.put("element", mViewId);
        object.put("type", "input");
        super.sendEvent(type, object, new IEmbedCallback() {
            @Override
            public void onResponse(JSONObject jsonObject) {
            }
        });
    }

    @Override
    public Bitmap getSnapshot() {
        return null;
    }

    @Override
    public void onWebViewResume() {
        logMessage("Resume");
    }

    @Override
    public void onWebViewPause() {
        logMessage("Pause");
    }

    @Override
    public void onAttachedToWebView() {
        logMessage("attached");
    }

    @Override
    public void onDetachedToWebView() {
        logMessage("detached");
    }

    @Override
    public void onEmbedViewVisibilityChanged(int visibility) {

    }

    @Override
    public String getType() {
        return TYPE_INPUT;
    }

    /**
     * All lifecycle and message traces go through the error-level logger under LOG_TAG.
     */
    private void logMessage(String message) {
        RVLogger.e(LOG_TAG, message);
    }

    /**
     * Map variant, used at creation: every prop is reset, and absent keys take defaults. Strings
     * default to empty, the placeholder to "text", returnType to "done", maxlength to 140, cursor
     * to 0 and the selection ends to -1. Booleans are true only for "true" in any letter case.
     */
    private void parseParams(Map<String, String> params) {
        if (null == params) {
            return;
        }
        this.value = params.containsKey("value") ? params.get("value") : "";
        this.name = params.containsKey("name") ? params.get("name") : "";
        this.type = params.containsKey("type") ? params.get("type") : "";
        this.placeHolder = params.containsKey("placeHolderValue") ? params.get("placeHolderValue") : "text";
        this.placeHolderStyle = params.containsKey("placeHolderStyle") ? params.get("placeHolderStyle") : "";
        this.placeHolderClass = params.containsKey("placeHolderClass") ? params.get("placeHolderClass") : "";
        this.returnType = params.containsKey(RETURN_TYPE_KEY) ? params.get(RETURN_TYPE_KEY) : "done";
        this.placeHolderColor = params.containsKey("placeHolderColor") ? params.get("placeHolderColor") : "";
        this.color = params.containsKey("color") ? params.get("color") : "";
        this.backgroundColor = params.containsKey("backgroundColor") ? params.get("backgroundColor") : "";
        this.fontSize = params.containsKey("fontSize") ? params.get("fontSize") : "";
        this.placeHolderSize = params.containsKey("placeHolderSize") ? params.get("placeHolderSize") : "";
        this.password = params.containsKey("password") && params.get("password").equalsIgnoreCase("true");
        this.disabled = params.containsKey("disabled") && params.get("disabled").equalsIgnoreCase("true");
        this.focus = params.containsKey("focus") && params.get("focus").equalsIgnoreCase("true");
        this.confirmHold = params.containsKey("confirmHold") && params.get("confirmHold").equalsIgnoreCase("true");
        this.randomNumber = params.containsKey("randomNumber") && params.get("randomNumber").equalsIgnoreCase("true");
        this.controlled = params.containsKey("controlled") && params.get("controlled").equalsIgnoreCase("true");
        // A key that is present but not numeric falls back to the same default through
        // readIntParam; for example, maxlength "abc" gives 140.
        this.maxLength = params.containsKey("maxlength") ? readIntParam(params, "maxlength", 140) : 140;
        this.cursor = params.containsKey("cursor") ? readIntParam(params, "cursor", 0) : 0;
        this.selectionStart = params.containsKey("selectionStart") ? readIntParam(params, "selectionStart", -1) : -1;
        this.selectionEnd = params.containsKey("selectionEnd") ? readIntParam(params, "selectionEnd", -1) : -1;
    }

    /**
     * JSON variant, used for render updates and messages; unlike the map variant it reads
     * keyboard, defaults type to "text" and defaults the placeholder to empty.
     */
    private void parseParams(JSONObject params) {
        if (null == params) {
            return;
        }
        this.keyboard = params.containsKey("keyboard") ? params.getString("keyboard") : "text";
        this.value = params.containsKey("value") ? params.getString("value") : "";
        this.name = params.containsKey("name") ? params.getString("name") : "";
        this.type = params.containsKey("type") ? params.getString("type") : "text";
        this.placeHolder = params.containsKey("placeHolderValue") ? params.getString("placeHolderValue") : "";
        this.placeHolderStyle = params.containsKey("placeHolderStyle") ? params.getString("placeHolderStyle") : "";
        this.placeHolderClass = params.containsKey("placeHolderClass") ? params.getString("placeHolderClass") : "";
        this.returnType = params.containsKey(RETURN_TYPE_KEY) ? params.getString(RETURN_TYPE_KEY) : "done";
        this.placeHolderColor = params.containsKey("placeHolderColor") ? params.getString("placeHolderColor") : "";
        this.color = params.containsKey("color") ? params.getString("color") : "";
        this.backgroundColor = params.containsKey("backgroundColor") ? params.getString("backgroundColor") : "";
        this.fontSize = params.containsKey("fontSize") ? params.getString("fontSize") : "";
        this.placeHolderSize = params.containsKey("placeHolderSize") ? params.getString("placeHolderSize") : "";
        this.password = params.containsKey("password") && params.getString("password").equalsIgnoreCase("true");
        this.disabled = params.containsKey("disabled") && params.getString("disabled").equalsIgnoreCase("true");
        this.focus = params.containsKey("focus") && params.getString("focus").equalsIgnoreCase("true");
        this.confirmHold = params.containsKey("confirmHold") && params.getString("confirmHold").equalsIgnoreCase("true");
        this.randomNumber = params.containsKey("randomNumber") && params.getString("randomNumber").equalsIgnoreCase("true");
        this.controlled = params.containsKey("controlled") && params.getString("controlled").equalsIgnoreCase("true");
        this.maxLength = params.containsKey("maxlength") ? readIntParam(params, "maxlength", 140) : 140;
        this.cursor = params.containsKey("cursor") ? readIntParam(params, "cursor", 0) : 0;
        this.selectionStart = params.containsKey("selectionStart") ? readIntParam(params, "selectionStart", -1) : -1;
        this.selectionEnd = params.containsKey("selectionEnd") ? readIntParam(params, "selectionEnd", -1) : -1;
    }

    /**
     * Parses a base-10 integer and logs any failure, returning defaultValue instead; "12" gives
     * 12, while "12px" or a missing value gives the default.
     */
    private int readIntParam(Map<String, String> params, String key, int defaultValue) {
        int validateValue = defaultValue;
        try {
            validateValue = Integer.parseInt(params.get(key), 10);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return validateValue;
    }

    /**
     * getString turns a numeric JSON value into text first, so 12 becomes "12" and parses, while
     * 12.5 falls back to defaultValue.
     */
    private int readIntParam(JSONObject params, String key, int defaultValue) {
        int validateValue = defaultValue;
        try {
            validateValue = Integer.parseInt(params.getString(key), 10);
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return validateValue;
    }

    /**
     * Removes the last two characters as a unit suffix and parses the rest. "16px" gives 16.0,
     * while "16" (only two characters), an empty string or a remainder that cannot be parsed
     * yields 18.
     */
    private float parseFontSize(String fontSize) {
        float defaultFontSize = 18;
        try {
            if (!TextUtils.isEmpty(fontSize)) {
                if (fontSize.length() > 2) {
                    defaultFontSize = Float.parseFloat(fontSize.substring(0, fontSize.length() - 2));
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
        return defaultFontSize;
    }

    /**
     * Accepts only "rgba(r,g,b,a)" and "rgb(r,g,b)" with integer parts; the rgba test must run
     * first, since "rgba" also starts with "rgb". Parts are not trimmed, so "rgb(255,0,0)" gives
     * red while "rgb(255, 0, 0)" falls back to baseColor. Alpha must be an integer too, so
     * "rgba(0,0,0,0.5)" also returns baseColor. So does a wrong number of parts or any other
     * format.
     */
    private int parseColor(String colorString, int baseColor) {
        int validateColor = baseColor;
        try {
            if (!TextUtils.isEmpty(colorString)) {
                if (colorString.startsWith("rgba")) {
                    int start = colorString.indexOf('(');
                    int end = colorString.lastIndexOf(')');
                    if (start != -1 && end != -1 && end > start) {
                        String subColorString = colorString.substring(start + 1, end);
                        String[] argbs = subColorString.split(",");
                        if (argbs.length == 4) {
                            int r = Integer.parseInt(argbs[0]);
                            int g = Integer.parseInt(argbs[1]);
                            int b = Integer.parseInt(argbs[2]);
                            int a = Integer.parseInt(argbs[3]);
                            validateColor = Color.argb(a, r, g, b);
                        }
                    }
                } else if (colorString.startsWith("rgb")) {
                    int start = colorString.indexOf('(');
                    int end = colorString.lastIndexOf(')');
                    if (start != -1 && end != -1 && end > start) {
                        String subColorString = colorString.substring(start + 1, end);
                        String[] rgbs = subColorString.split(",");
                        if (rgbs.length == 3) {
                            int r = Integer.parseInt(rgbs[0]);
                            int g = Integer.parseInt(rgbs[1]);
                            int b = Integer.parseInt(rgbs[2]);
                            validateColor = Color.rgb(r, g, b);
                        }
                    }
                } else {
                    RVLogger.e(LOG_TAG, "Parse unsupported color string : " + colorString);
                }
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
            RVLogger.e(LOG_TAG, "Parse color exception happened : " + e.getMessage());
        }
        return validateColor;
    }

    /**
     * Does nothing if the widget is missing or already focused, so repeated focus requests send a
     * single focus event. Otherwise it forces focusability on, even over a false focus prop, and
     * requests focus. It then asks the input method to show the keyboard, restores the cursor and
     * then the selection, so the selection wins when both are set, and tells the page.
     */
    private void focusAndShowKeyboard() {
        if (editText != null && !editText.hasFocus()) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
            restoreCursor();
            restoreSelection();
            sendInputEvent("focus", 0, "0", "");
        }
    }

    /**
     * Acts only when the widget has focus. It clears focus and hides the keyboard through the app
     * context; a failure there is logged and the blur event is still sent. That event carries
     * strKey "r" when callback is true and "0" otherwise.
     */
    private void hideKeyboard(boolean callback) {
        if (editText != null && editText.hasFocus()) {
            editText.clearFocus();
            try {
                if (mOuterApp != null && mOuterApp.getAppContext() != null) {
                    InputMethodManager imm = (InputMethodManager)mOuterApp.getAppContext().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            } catch (Exception e) {
                RVLogger.w(Log.getStackTraceString(e));
            }
            sendInputEvent("blur", 0, callback ? "r" : "0", "");
        }
    }

    @Override
    public void onClick(View v) {
        focusAndShowKeyboard();
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (applyingValue) {
            return;
        }
        try {
            String value = s.toString();
            String strKey = "";
            int keyCode = -1;
            if (count == 0) {
                keyCode = 46;
                sendInputEvent("keydown", keyCode, "", "");
                sendInputEvent("keyup", keyCode, "", "");
                sendInputEvent("input", keyCode, "", "");
            } else if (count == 1) {
                strKey = String.valueOf(value.charAt(start));
                sendInputEvent("keydown", -1, strKey, "");
                sendInputEvent("keyup", -1, strKey, "");
                sendInputEvent("input", -1, strKey, "");
            } else if (count > 1) {
                strKey = value.substring(start, start + count);
                sendInputEvent("input", -1, strKey, "");
            }
            // After the key events, a linechange event is sent whenever the widget's line count
            // differs from the last one reported; extData holds the new lineCount and height as
            // JSON text.
            if (editText != null && lineCount != editText.getLineCount()) {
                JSONObject stringObjectMap = new JSONObject();
                lineCount = editText.getLineCount();
                stringObjectMap.put("lineCount", lineCount);
                stringObjectMap.put("height", editText.getHeight());
                sendInputEvent("linechange", keyCode, strKey, stringObjectMap.toString());
            }
        } catch (Exception e) {
            RVLogger.w(Log.getStackTraceString(e));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
