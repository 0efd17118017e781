/*
 * Mutable description of an error screen: title texts, codes and logo, an optional button with its
 * action, and an optional guide tip with its link.
 */
package com.alibaba.triver.kit.api.model;

public class ErrorInfo {

    public ErrorInfo() {}

    /**
     * Sets only the text and logo fields; the button and guide-tip fields stay null.
     */
    public ErrorInfo(String errorTitle, String subTitle, String errorCode, String errorMsg,  String errorLogo) {
        this.errorTitle = errorTitle;
        this.subTitle = subTitle;
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.errorLogo = errorLogo;
    }

    public enum buttonActionType {
        refresh("refresh"),
        back("back"),
        update("update");

        String mAction;

        /**
         * Each constant's action string equals its own name, for example back gives "back".
         */
        buttonActionType(String action){
            mAction = action;
        }

        public String getAction(){
            return mAction;
        }
    }

    public String errorTitle;
    public String subTitle;
    public String errorCode;
    public String errorMsg;
    public String errorLogo;

    public String buttonText;
    public String buttonUrl;
    public buttonActionType buttonAction;
    public String buttonType;

    public String guideTip;
    public String guideTipUrl;
}
