/*
 * Holds a single isHide flag, which is false until set.
 */
package com.alibaba.triver.kit.api.model;

public class HideAbout {
    public boolean isHide;
}
