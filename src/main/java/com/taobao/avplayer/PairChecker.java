/*
 * Two boolean tests over a pair of strings: check and verify.
 */
package com.taobao.avplayer;

/**
 * pair checker
 *
 */
public interface PairChecker {
    public boolean check(String first, String second);
    public boolean verify(String x, String y);
}
