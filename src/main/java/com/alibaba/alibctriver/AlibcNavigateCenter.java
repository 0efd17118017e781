/*
 * Static registry of URL navigators supplied from outside; AlibcTRiver hands URLs that are neither
 * mini-app URLs nor intercepted to every entry, in list order.
 */
package com.alibaba.alibctriver;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 外部注册IUrlNavigate的地方
 */

public class AlibcNavigateCenter {
    private static final String TAG = AlibcNavigateCenter.class.getSimpleName();

    private static List<IUrlNavigate> navigateUrlList = new ArrayList<IUrlNavigate>();

    public static synchronized void registerNavigateUrl(IUrlNavigate val) {
        if (val == null) {
            return;
        }
        // The newest registration goes first; null is ignored.
        navigateUrlList.add(0, val);
    }

    public static List<IUrlNavigate> getNavigateUrlList() {
        return navigateUrlList;
    }

    public interface IUrlNavigate {
        /**
         * The caller in AlibcTRiver ignores the returned boolean.
         */
        boolean openUrl(Context context,String url);
    }

}
