/*
 * Declares a callback that receives a URL and a params string to open.
 */
package com.alibaba.alibcprotocol.base;

public interface CommonListener {
     /**
      * 公共组件打开url回调
      */
     public void openUrl(String url, String params);
}
