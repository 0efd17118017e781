/*
 * UI hooks a player drives: big and small card switches, numbered masks shown for a duration,
 * interactive views per screen type, visibility, request notices and string extras.
 */
package com.taobao.avplayer;

import com.taobao.avplayer.core.protocol.DWInteractiveObject;

import java.util.Map;

public interface PlayerUiListener {

  //变成大卡片
  public void toBigCard();

  //变成小卡片
  public void toSmallCard();

  // 关闭遮罩
  public void hideMask(int i);

  // 遮罩
  public void showMask(int i, int duration);

  public void addInteractiveView(DWInteractiveObject container, DWVideoScreenType type);

  public void setOriginUI(boolean originUI);//是否是原生UI

  public String getUiType();

  public void setExtra(Map<String, String> extra);

  public void putExtra(String key, String value);

  public void onRequest(int maxAppear, int reqID, int type);

  public void setVisible(boolean show);
}
