/*
 * Declares an identity that exposes an id string and whether it is valid.
 */
package com.taobao.adapter;

public interface Identity {

    public String getId();

    boolean isValid();
}
