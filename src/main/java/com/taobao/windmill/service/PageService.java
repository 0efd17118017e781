/*
 * Contract for the page container, which sets up an Activity as a page, optionally with a title or
 * options, and binds a View or Fragment. It opens pages by URL, with parameters or a request code
 * for a result, sends messages and reports to a page by URL, and destroys or checks an Activity's
 * page.
 */
package com.taobao.windmill.service;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 容器能力接口
 */
public interface PageService {

    void initPage(Activity activity);

    void initPageWithTitle(Activity activity, String title);

    void initPageWithOptions(Activity activity, Map<String, String> options);

    void bindView(View v, String page, String initRoute, Map<String, String> initParams);

    void bindFragment(Fragment fragment, Map<String, String> options);

    void openPage(String url);

    void openPageWithResult(String url, String method, int reqCode, String data);

    void sendMessage(String url, String method, JSONObject params, JSONObject options);

    void reportToPage(String url, String method, String label, String value, String type);

    void openPageWithParams(String url, Map<String, String> options);

    void destroyPage(Activity activity);

    boolean isPageActive(Activity activity);

}
