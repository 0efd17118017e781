package com.alibaba.triver.kit.api.widget.action;

/**
 * The title bar menu; items can be removed by type.
 */
public interface IMenuAction {
    /**
     * Only the types in MENU_TYPE, HOME and SHARE, can be named for removal.
     */
    void removeItem(MENU_TYPE type);

    enum MENU_TYPE {
        HOME,
        SHARE
    }
}
