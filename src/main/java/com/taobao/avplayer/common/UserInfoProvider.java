package com.taobao.avplayer.common;

/**
 * Who is watching: the user's id and nick, and the device id.
 */
public interface UserInfoProvider {
    String getUserId();

    String getUserNick();

    /**
     * A device id, kept apart from the per-user getUserId.
     */
    String getUtdid();
}
