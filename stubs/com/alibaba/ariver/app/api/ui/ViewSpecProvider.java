// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the sizes of the container's views.
package com.alibaba.ariver.app.api.ui;

public interface ViewSpecProvider {
    /** Height of the tab bar: a pixel size, or a ViewGroup.LayoutParams constant when negative. */
    int getTabBarHeightSpec();
}
