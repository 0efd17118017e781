// Stand-in for the media player (com.taobao.mediaplay, obfuscated name kept as its caller uses
// it): the player class, loaded to check the player is present. It plays nothing.
package com.taobao.mediaplay.player;

public class c_2 {
}
