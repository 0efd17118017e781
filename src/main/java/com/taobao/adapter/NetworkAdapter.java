package com.taobao.adapter;

/**
 * The network adapter the media player reads (com.taobao.media.c_2.c): getId the network type,
 * isValid whether the network is up.
 */
public interface NetworkAdapter extends Identity {
}
