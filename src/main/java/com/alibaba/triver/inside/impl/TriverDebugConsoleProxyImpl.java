/*
 * Backs the debug console. The toggle button's visibility is stored per namespace as a
 * "true"/"false" string in key-value storage. The console view is a framework page created
 * asynchronously, wrapped in a PageConsoleAdapter and handed to the caller's callback. The console
 * height and toggle button color are computed here from fixed rules.
 */
package com.alibaba.triver.inside.impl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;

import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.console.ConsoleViewCallback;
import com.alibaba.ariver.console.RVDebugConsoleProxy;
import com.alibaba.ariver.integration.CreatePageCallback;
import com.alibaba.ariver.integration.RVMain;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.storage.KVStorageProxy;
import com.alibaba.ariver.kernel.common.utils.DimensionUtil;

public class TriverDebugConsoleProxyImpl implements RVDebugConsoleProxy {

    private static final String TOGGLE_BUTTON_KEY = "toggle_button_visible";
    private static final String DEBUG_CONSOLE_PAGE_ID = "68687029";

    @Override
    public void setToggleButtonVisible(String namespace, boolean isVisible) {
        RVProxy.get(KVStorageProxy.class).putString(namespace, TOGGLE_BUTTON_KEY, String.valueOf(isVisible));
    }

    @Override
    public boolean getToggleButtonVisible(String namespace) {
        // Boolean.parseBoolean returns false for a missing (null) value or any string other than
        // "true" ignoring case, so the button counts as hidden until it is set visible.
        return Boolean.parseBoolean(RVProxy.get(KVStorageProxy.class).getString(namespace, TOGGLE_BUTTON_KEY));
    }

    @Override
    public int getDebugConsoleViewHeight(Activity activity) {
        // Two thirds of the screen height in integer math, multiplying before dividing: for
        // example, 1920 * 2 / 3 = 1280.
        return DimensionUtil.getScreenHeight(activity) * 2 / 3;
    }

    @Override
    public void initConsoleView(final Activity activity, long consoleHostAppStartToken, final ConsoleViewCallback consoleCallback) {
        Bundle bundle = new Bundle();
        // Passes the start token to the created page under the key "consoleHostAppStartToken".
        bundle.putLong("consoleHostAppStartToken", consoleHostAppStartToken);
        RVMain.createPage(activity, DEBUG_CONSOLE_PAGE_ID, true, bundle, null, new CreatePageCallback() {
            @Override
            public void onPageCreated(Page page) {
                // When page creation yields null, the callback is never invoked, so the caller
                // gets no signal.
                if (page != null) {
                    PageConsoleAdapter pageAdapter = new PageConsoleAdapter(page);
                    if (consoleCallback != null) {
                        consoleCallback.onConsoleViewReady(pageAdapter);
                    }
                }
            }
        });

    }

	@Override
	public int getConsoleToggleButtonColor(Activity activity) {
		// A fixed color that does not depend on the activity.
		return Color.parseColor("#ff5000");
	}
}
