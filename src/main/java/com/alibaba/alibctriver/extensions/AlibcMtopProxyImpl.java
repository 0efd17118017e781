/*
 * Applies the same Mtop choices as the mini-app Mtop extension to requests sent through the kit's
 * proxy. It uses the OPEN instance from the application context whatever instance id is asked for.
 * After the superclass configuration runs, it overwrites the custom domain fields and sets the
 * open-biz tag.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.inside.impl.MtopProxyImpl;
import com.alibaba.triver.kit.api.model.RequestParams;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.intf.Mtop;

public class AlibcMtopProxyImpl extends MtopProxyImpl {

    @Override
    protected Mtop getMtopInstance(String instanceId, RequestParams params) {
        return Mtop.instance("OPEN", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    @Override
    protected void configMtopBusiness(MtopBusiness mtopBusiness, RequestParams requestParams) {
        super.configMtopBusiness(mtopBusiness,requestParams);
        mtopBusiness.mtopProp.customOnlineDomain = "";
        mtopBusiness.mtopProp.customDailyDomain = "";
        mtopBusiness.mtopProp.customPreDomain = "";
        mtopBusiness.setOpenBiz("baichuan");
    }
}
