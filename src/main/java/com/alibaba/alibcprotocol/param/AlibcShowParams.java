/*
 * Serializable holder for the options a caller sets before a page is opened: the fallback H5
 * address and its back address, the degrade type, the open type, a title and a client type. Each
 * value is read and written through plain accessors with no checks. Every object field stays null
 * until its setter is called, while newWindow starts as true.
 */
package com.alibaba.alibcprotocol.param;

import java.io.Serializable;

/**
 * ISV可以传递的打开页面的控制参数。
 */

public class AlibcShowParams implements Serializable {
    /**
     * Fixed version id, so serialized instances stay readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -5455634418996345812L;
    private String backUrl;
    private String degradeUrl;
    /**
     * Null until setDegradeType is called; no default degrade strategy is assigned here.
     */
    private AlibcDegradeType degradeType;
    /**
     * Null until setOpenType is called; no default open mode is chosen here.
     */
    private OpenType openType;
    private String title;
    /**
     * 标识身份
     */
    private String clientType;
    /**
     * 是否在新的窗口打开
     */
    private boolean newWindow = true;

    /**
     * 需要降级时，降级的H5页面的回退地址
     */
    public String getBackUrl() {
        return backUrl;
    }

    public void setBackUrl(String backUrl) {
        this.backUrl = backUrl;
    }

    /**
     * 降级时使用的H5页面地址。
     */
    public String getDegradeUrl() {
        return degradeUrl;
    }

    public void setDegradeUrl(String degradeUrl) {
        this.degradeUrl = degradeUrl;
    }

    public AlibcDegradeType getDegradeType() {
        return degradeType;
    }

    /**
     * 设置降级H5类型 {@link AlibcDegradeType}
     */
    public void setDegradeType(AlibcDegradeType degradeType) {
        this.degradeType = degradeType;
    }

    public OpenType getOpenType() {
        return openType;
    }

    /**
     * 设置打开页面类型 {@link OpenType}
     */
    public void setOpenType(OpenType openType) {
        this.openType = openType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    /**
     * 是否在新窗口打开H5
     */
    public boolean isNewWindow() {
        return newWindow;
    }

    /**
     * 设置是否在新窗口打开H5
     *
     * @param newWindow true：新窗口中打开H5页面，false：在当前activity中打开H5页面
     */
    public void setNewWindow(boolean newWindow) {
        this.newWindow = newWindow;
    }

}
