/*
 * Kinds of interactive display a holder can carry; holders default to TIMELINE.
 */
package com.taobao.avplayer.interactivelifecycle.display;

public enum DWInteractiveTypeEnum {
    TIMELINE, COMPREHENSION, GOODSLIST, LABEL
}
