/*
 * Inputs for one ExprParser: the target URL, per-key sub-arguments, a blacklist of names that the
 * foreach expressions skip, and the launch intent.
 */
package com.alibaba.triver.open.prefetch.expr;

import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ExprParserParams implements Serializable {
    public String targetUrl;
    //关健字参数列表（K-@EXPR，V-子表达式）
    public Map<String, String[]> subParam;

    public List<String> blacklist;
    public Intent intent;
    /**
     * Left null by the constructor. getUri fills it from targetUrl on first use.
     */
    public Uri uri;
    public Map ext;
    public ExprParserParams(String targetUrl, Map<String, String[]> subParam, List<String> blacklist, Intent intent) {
        this.targetUrl = targetUrl;
        this.subParam = subParam;
        this.blacklist = blacklist;
        this.intent = intent;
    }
}
