package com.taobao.alimama.bc;

public final class R {
  public static final class string {
  }
}
