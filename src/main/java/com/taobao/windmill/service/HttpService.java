/*
 * Request contract taking a URL, string options and a callback that is told of start, status code
 * with headers, data as text and bytes, or an error code.
 */
package com.taobao.windmill.service;

import java.util.List;
import java.util.Map;

/**
 * 网络服务
 */
public interface HttpService {

  interface RequestCallback {

    void onStart();

    void onData(String data, byte[] byteData);

    void onHeaders(int statusCode, Map<String, List<String>> headers);

    void onError(int errorCode);
  }

  /**
   * 获取网络数据
   */
  void request(String url, Map<String, String> options, RequestCallback callback);

}
