/*
 * Shared string constants: page type ids, client type values, suite codes for live rooms and
 * detail pages, and the key names and allowed values read from parameter maps, such as degrade
 * settings, tracking ids and the back URL.
 */
package com.renvoro.nb_trade.base;

public class AlibcBizConstant {

    // 页面类型
    public static final String NATIVE_PAGE_TYPE = "native";
    /**
     * AlibcTradeBaseBiz.init registers the WebView container under H5_PAGE_TYPE and the mini-app
     * container under MINIAPP_PAGE_TYPE.
     */
    public static final String H5_PAGE_TYPE = "h5";
    public static final String MINIAPP_PAGE_TYPE = "miniapp";

    /** SDK场景时传入客户端类型处理 **/
    public static final String CLIENT_TYPE = "clientType";

    /**
     * Holds the same string as H5_PAGE_TYPE, so the two compare equal.
     */
    public static final String H5 = "h5";
    public static final String TAOBAO_CLIENT = "taobao";
    public static final String TMALL_CLIENT = "tmall";
    public static final String TAOBAO_CLIENT_URL = "https://h5.m.taobao.com/bcec/downloadTaobao.html?appstore=false"; //淘宝下载地址
    public static final String TMALL_CLIENT_URL = "https://pages.tmall.com/wow/mit/act/download"; //天猫下载地址

    // Live Code
    public static final String LIVE_ROOM_SUITE_CODE = "suite://bc.suite.live/baichuan.liveroom.template";  // live room code to miniapp

    // Shop Code
    public static final String SHOP = "shop";
    public static final String DETAIL_SUITE_CODE = "suite://bc.suite.basic/bc.template.detail";

    // Other
    public static final String DETAIL = "detail";
    public static final String MODULE = "module";
    public static final String UNION_ID = "unionId";
    public static final String PID = "pid";
    public static final String ADZONE_ID = "adzoneid";
    public static final String APPKEY = "appkey";

    /** H5页面定制参数设置 */
    public static final String DEGRADE_URL = "degradeH5Url";
    /**
     * The three DEGRADE_TO_ constants that follow are the values paired with this key; string
     * comparison is case sensitive, so "H5" and "h5" differ.
     */
    public static final String DEGRADE_TYPE = "degradeType";
    public static final String DEGRADE_TO_H5 = "H5";
    public static final String DEGRADE_TO_DOWNLOAD = "Download";
    public static final String DEGRADE_TO_NONE = "NONE";
    public static final String SOURCE_TYPE = "sourceType";
    public static final String RELATION_ID = "relationId";
    public static final String BACK_URL = "backUrl";
    public static final String SUB_PID = "subPid";
    public static final String MATERIAL_SOURCE_URL = "materialSourceUrl";
    /**
     * Fallback value for the BACK_URL key: a bare scheme with an empty path.
     */
    public static final String DEFAULT_BACK_URL = "alisdk://";
}
