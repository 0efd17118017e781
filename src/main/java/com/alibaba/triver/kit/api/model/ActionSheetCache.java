package com.alibaba.triver.kit.api.model;

/**
 * The action sheet set by the setActionSheet API: the same key/value store as the menu cache,
 * kept apart in the app context under its own class.
 */
public class ActionSheetCache extends MenuItemCache {
}
