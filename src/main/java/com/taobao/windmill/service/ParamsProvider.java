package com.taobao.windmill.service;

import java.util.Map;

/**
 * 应用参数配置服务
 */
public interface ParamsProvider {

  /**
   * 获取配置参数
   */
  Map<String, String> getParams(String name);

}
