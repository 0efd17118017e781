// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the title bar of a page.
package com.alibaba.ariver.app.api.ui.titlebar;

import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.ariver.app.api.Page;

public interface TitleBar {
    void attachPage(Page page);

    View getContent();

    void setTitle(String title, String subTitle, String icon, String colorType, boolean isSetViewTag);

    void setTitleColor(int color, boolean colorRes, boolean reset);

    void showOptionMenu(boolean option);

    void setTransparentTitle(String transparentType);

    int getTitleColor();

    String getTitle();

    String getSubTitle();

    Bitmap getImgTitle();

    String getTransparentTitle();

    void showTitleLoading(boolean show);

    void showBackButton(boolean show);

    void setDivider(View view);

    View getDivider();

    void onDestroy();
}
