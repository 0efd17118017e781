/*
 * Collects tracking properties through a fluent builder. Each UTBuilder setter stores its value in
 * a field and usually also writes it into a string map under a reporting key, and build() hands
 * the fields and that map to a UserTrackParams. The map is the only state the finished object
 * exposes, through getProps. One constructor seeds the map from an explicit app key, ttid and sdk
 * type, and the other from AlibcTradeCommon values plus a fixed sdk type and version. Setters can
 * be chained in any order, and a later call to the same setter replaces the earlier map entry,
 * except where an empty value is skipped.
 */
package com.alibaba.baichuan.trade.common.ut;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;

import java.util.HashMap;
import java.util.Map;

public class UserTrackParams {
    private String appKey;
    private String ttid;
    private String success;
    private String sdkType;
    private String sdkVersion;
    private String errCode;
    private String errMsg;
    private String status;
    private String originalUrl;
    private String resultUrl;
    private String costTime;
    private String urlType;
    private String tbInstalled;
    private String sessionValid;
    private String suiteCode;
    private String errorType;
    private String containerType;
    private String openType;
    private int jumpType;
    private String sign;
    private Map<String, String> props;


    /**
     * Copies the builder's fields by reference. props is the same map object the builder holds,
     * not a copy, so setter calls made on the builder after build() still change what getProps
     * returns.
     */
    private UserTrackParams(UTBuilder builder){
        this.appKey = builder.appKey;
        this.ttid = builder.ttid;
        this.success = builder.success;
        this.sdkType = builder.sdkType;
        this.sdkVersion = builder.sdkVersion;
        this.errCode = builder.errCode;
        this.errMsg = builder.errMsg;
        this.status = builder.status;
        this.originalUrl = builder.originalUrl;
        this.resultUrl = builder.resultUrl;
        this.costTime = builder.costTime;
        this.urlType = builder.urlType;
        this.tbInstalled = builder.tbInstalled;
        this.sessionValid = builder.sessionValid;
        this.props=builder.props;
        this.suiteCode=builder.suiteCode;
        this.errorType=builder.errorType;
        this.jumpType=builder.jumpType;
        this.sign=builder.sign;
        this.containerType = builder.containerType;
        this.openType = builder.openType;
    }


    /**
     * Returns the live map itself, so a caller that modifies it changes this instance's state and
     * the builder's map as well.
     */
    public Map<String,String> getProps(){
        return props;
    }





    public static class UTBuilder {

        private String success;
        private String errCode;
        private String errMsg;
        private String appKey;
        private String ttid;
        private String sdkType;
        private String sdkVersion;
        private String status;
        private String originalUrl;
        private String resultUrl;
        private String costTime;
        private String urlType;
        private String tbInstalled;
        private String sessionValid;
        private String suiteCode;
        private String errorType;
        private int jumpType;
        private String sign;
        private String containerType;
        private String openType;


        /**
         * Map keys do not always match field names: success goes under isSuccess, errCode and
         * errMsg under errorCode and errorMsg, and appKey under appkey.
         */
        private Map<String, String> props;

        /**
         * Seeds the map with only the three given values, so there is no sdkVersion entry until
         * setSdkVersion is called. Null arguments are stored as null values, which HashMap
         * accepts.
         */
        public UTBuilder(String appKey, String ttid, String sdkType) {
            this.appKey=appKey;
            this.ttid=ttid;
            this.sdkType=sdkType;
            props=new HashMap<>(16);
            props.put("appkey",appKey);
            props.put("ttid",ttid);
            props.put("sdkType",sdkType);
        }


        /**
         * Reads ttid and the app key from AlibcTradeCommon when the builder is created, so a
         * builder made before those are initialized captures whatever they hold at that moment.
         */
        public UTBuilder() {
            this.ttid= AlibcTradeCommon.ttid;
            this.appKey=AlibcTradeCommon.getAppKey();
            this.sdkType="ultimate";
            this.sdkVersion="5.0.1.9";
            props=new HashMap<>(16);
            props.put("appkey",appKey);
            props.put("ttid",ttid);
            props.put("sdkType",sdkType);
            props.put("sdkVersion",sdkVersion);
        }


        public UTBuilder setAppkey(String appkey){
            this.appKey=appkey;
            props.put("appkey",appkey);
            return this;
        }

        /**
         * Writes unconditionally, so a null or empty value is stored as is and overwrites any
         * earlier entry. The same holds for every setter here that lacks an isEmpty check.
         */
        public UTBuilder setSuccess(String success){
            this.success=success;
            props.put("isSuccess",success);
            return this;
        }

        public UTBuilder setErrCode(String errCode){
            this.errCode=errCode;
            props.put("errorCode",errCode);
            return this;
        }

        public UTBuilder setErrMsg(String errMsg){
            this.errMsg=errMsg;
            props.put("errorMsg",errMsg);
            return this;
        }

        public UTBuilder setTtid(String ttid){
            this.ttid=ttid;
            props.put("ttid", AlibcTradeCommon.ttid);
            return this;
        }

        public UTBuilder setSdkType(String sdkType){
            this.sdkType=sdkType;
            props.put("sdkType","ultimate");
            return this;
        }



        public UTBuilder setSdkVersion(String sdkVersion){
            this.sdkVersion=sdkVersion;
            props.put("sdkVersion",sdkVersion);
            return this;
        }


        public UTBuilder setStatus(String status){
            this.status=status;
            props.put("status",status);
            return this;
        }

        public UTBuilder setOriginalUrl(String originalUrl){
            this.originalUrl=originalUrl;
            props.put("originalUrl",originalUrl);
            return this;
        }

        public UTBuilder setResultUrl(String resultUrl){
            this.resultUrl=resultUrl;
            props.put("resultUrl",resultUrl);
            return this;
        }


        /**
         * Skips the map when the value is null or empty but still sets the field, so an earlier
         * entry survives. For example, setCostTime("120") followed by setCostTime("") leaves "120"
         * in props while the field becomes empty. The setters below, through setOpenType, follow
         * the same rule.
         */
        public UTBuilder setCostTime(String costTime) {
            this.costTime = costTime;
            if (!TextUtils.isEmpty(costTime)) {
                props.put("costTime", costTime);
            }
            return this;
        }

        public UTBuilder setUrlType(String urlType){
            this.urlType=urlType;
            if(!TextUtils.isEmpty(urlType)){
                props.put("urlType",urlType);
            }
            return this;
        }

        public UTBuilder setTbInstalled(String tbInstalled){
            this.tbInstalled=tbInstalled;
            if(!TextUtils.isEmpty(tbInstalled)){
                props.put("tbInstalled",tbInstalled);
            }
            return this;
        }

        public UTBuilder setSessionValid(String sessionValid){
            this.sessionValid=sessionValid;
            if(!TextUtils.isEmpty(sessionValid)){
                props.put("sessionValid",sessionValid);
            }
            return this;
        }

        public UTBuilder setSuiteCode(String suiteCode){
            this.suiteCode=suiteCode;
            if(!TextUtils.isEmpty(suiteCode)){
                props.put("suiteCode",suiteCode);
            }
            return this;
        }

        public UTBuilder setErrorType(String errorType){
            this.errorType=errorType;
            if(!TextUtils.isEmpty(errorType)){
                props.put("errorType",errorType);
            }
            return this;
        }

        public UTBuilder setSign(String sign){
            this.sign=sign;
            if(!TextUtils.isEmpty(sign)){
                props.put("sign",sign);
            }
            return this;
        }

        public UTBuilder setContainerType(String containerType){
            this.containerType=containerType;
            if(!TextUtils.isEmpty(containerType)){
                props.put("containerType",containerType);
            }
            return this;
        }

        public UTBuilder setOpenType(String openType){
            this.openType=openType;
            if(!TextUtils.isEmpty(openType)){
                props.put("openType",openType);
            }
            return this;
        }

        /**
         * Stores the int as a decimal string, so 3 becomes "3". The field's default of 0 never
         * reaches the map unless this method is called.
         */
        public UTBuilder setJumpType(int jumpType){
            this.jumpType=jumpType;
            props.put("jumpType"  ,String.valueOf(jumpType));
            return this;
        }

        /**
         * May be called more than once, and every result shares this builder's single props map.
         */
        public UserTrackParams build() {
            return new UserTrackParams(this);
        }
    }



}
