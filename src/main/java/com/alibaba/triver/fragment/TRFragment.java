/*
 * Reports page appear and disappear events to the analytics tracker across a mini-app fragment's
 * lifecycle. onPause stores the pause time that onResume reads to skip an appear event within 500
 * ms. Before the disappear event, onPause tags page properties for non-shop apps or fixes the page
 * name for shop apps.
 */
package com.alibaba.triver.fragment;

import android.text.TextUtils;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.Page;
import com.alibaba.ariver.app.api.ui.fragment.RVFragment;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorData;
import com.alibaba.triver.kit.api.appmonitor.LaunchMonitorUtils;
import com.alibaba.triver.kit.api.orange.TROrangeController;
import com.alibaba.triver.kit.api.proxy.ITriverMonitorProxy;
import com.alibaba.triver.kit.api.utils.TRiverUrlUtils;
import com.ut.mini.UTAnalytics;

import java.util.HashMap;

public class TRFragment extends RVFragment {
    /**
     * Wall-clock millis of the last pause seen while the fragment was visible, or null until then.
     * It is written only in onPause and read only in onResume.
     */
    private Long fragmentLastOnPause;

    @Override
    public void onResume() {
        super.onResume();
        if (isVisible()) {
            long resumeTime = System.currentTimeMillis();
            Long lastResumeTime = fragmentLastOnPause == null ? 0 : fragmentLastOnPause.longValue();
            // A pause at 1000 and a resume at 1300 give 300, so no appear event is sent; a resume
            // at 1600 gives 600 and is reported. With no pause recorded the base is 0, so the gap
            // is the current epoch time and is reported.
            if (resumeTime - lastResumeTime > 500) {
                // pageAppear的触发放在onResume里
                RVProxy.get(ITriverMonitorProxy.class).pageAppear(getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Page page = getPage();
        if (page == null) {
            return;
        }
        App app = page.getApp();
        if (app == null) {
            return;
        }
        // With custom UT enabled, everything below is skipped: no pause time is stored and no
        // disappear event is sent.
        if (TROrangeController.enableCustomUT(app)) {
            return;
        }
        if (isVisible()) {
            fragmentLastOnPause = System.currentTimeMillis();
        }
        if (page != null) {
            // Both maps carry the bucket id: the current page is marked as a mini-app page and the
            // next page as coming from one. A failure here is printed and does not stop the
            // disappear event.
            try {
                if (!TRiverUrlUtils.isShop(page.getApp())) {
                    HashMap<String,String> p1 = new HashMap<>();
                    p1.put("miniAppBucketId", String.valueOf(TROrangeController.bucketId));
                    p1.put("isMiniApp", "true");
                    RVProxy.get(ITriverMonitorProxy.class).updatePageProperties(this.getActivity(), p1);
                }
                if (!TRiverUrlUtils.isShop(page.getApp())) {
                    HashMap<String,String> p2 = new HashMap<>();
                    p2.put("miniAppBucketId", String.valueOf(TROrangeController.bucketId));
                    p2.put("fromMiniApp", "true");
                    RVProxy.get(ITriverMonitorProxy.class).updateNextPageProperties(this.getActivity(), p2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (TRiverUrlUtils.isShop(app)) {
            LaunchMonitorData launchMonitorData = LaunchMonitorUtils.getSubMonitorData(page);
            if (launchMonitorData != null) {
                // The name is overridden only while the launch data lacks pageLoaded. The allitems
                // tab key selects Page_Shop_All_Item, and any other key selects Page_Shop.
                if (!launchMonitorData.containsKey("pageLoaded")) {
                    String s = TextUtils.equals("allitems", TRiverUrlUtils.getShopTabKey(app)) ? "Page_Shop_All_Item" : "Page_Shop";
                    UTAnalytics.getInstance().getDefaultTracker().updatePageName(this.getActivity(), s);
                }
            }
        }
        UTAnalytics.getInstance().getDefaultTracker().pageDisAppear(this.getActivity());
    }

}
