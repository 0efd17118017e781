// Stand-in for the analytics SDK's control types (com.taobao.statistic), which is not served: the
// type the player's callers name.
package com.taobao.statistic;

public enum CT {
    Button
}
