/*
 * Tests a URL against a list of strings by full regex match, substring or exact equality. Each
 * method returns false for a null or empty URL or a null list, skips null or empty entries, and
 * returns true at the first hit.
 */
package com.alibaba.alibcprotocol.base;

import android.text.TextUtils;

/**
 * 校验URL匹配类型
 */
public class AlibcUrlCheck {
    /**
     * 正则校验
     */
    public static boolean regularCheck(String[] list, String url){
        if(null ==  url){
            return false;
        }
        if(null == list){
            return false;
        }
        for (String s : list) {
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(url)) {
                // String.matches needs the whole URL to match, so a pattern without a trailing
                // wildcard rejects URLs with extra text; a malformed pattern throws
                // PatternSyntaxException.
                if (url.matches(s)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 包含校验
     */
    public static boolean containCheck(String[] list, String url){
        if(null ==  url){
            return false;
        }
        if(null == list){
            return false;
        }
        for (String s : list) {
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(url)) {
                if(url.contains(s)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 相等校验
     */
    public static boolean equalCheck(String[] list, String url){
        if(null ==  url){
            return false;
        }
        if(null == list){
            return false;
        }
        for (String s : list) {
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(url)) {
                if(TextUtils.equals(s, url)){
                    return true;
                }
            }
        }
        return false;
    }
}
