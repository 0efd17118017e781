/*
 * Navigation bar animation kinds; NULL is an ordinary constant, not a Java null.
 */
package com.alibaba.triver.kit.api.model;

public enum NavigatorBarAnimType {
    ALPHA, TRANS, NULL, OTHER
}
