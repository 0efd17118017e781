/*
 * Builds a view or a loading view from an untyped parameter.
 */
package com.taobao.windmill.service;

import android.view.View;

/**
 * 视图工厂
 */
public interface ViewFactory {

    View createView(Object param);

    View createLoadingView(Object param);
}
