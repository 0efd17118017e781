package com.alibaba.alibctriver.proxy;

import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.AlibcTradeCommon;
import com.alibaba.triver.inside.impl.EnvProxyImpl;

public class AliBcTriverEnvProxy extends EnvProxyImpl {

    @Override
    public String getEnvValue(String paramName) {
        if(TextUtils.equals(paramName,"userAgent")){
            return String.format("AliBaichuan(%s/%s)", AlibcTradeCommon.ttid,"5.0.1.9");
        }else if(TextUtils.equals(paramName,"appVersion")){
            return "5.0.1.9";
        }else{
            return super.getEnvValue(paramName);
        }
    }

}
