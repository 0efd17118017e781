/*
 * Customises how mini-app Mtop requests are built. Each request uses the Mtop instance for the
 * OPEN id, and after the superclass configuration it gets the open-biz tag and overwritten custom
 * domain fields. The user agent gains a suffix built from that instance's ttid and the SDK
 * version. getDomain maps the online and prepare environments to fixed hosts, while
 * buildMtopBusiness and configMtopBussiness only delegate to the superclass.
 */
package com.alibaba.alibctriver.extensions;

import android.content.Context;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.mtop.SendMtopParams;
import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.inside.impl.MtopExtensionImpl;
import com.taobao.tao.remotebusiness.MtopBusiness;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.intf.Mtop;

public class AlibcMtopExtensionImpl extends MtopExtensionImpl {

    @Override
    protected void configMtopBusinessInner(MtopBusiness mtopBusiness, SendMtopParams sendMtopParams) {
        // The superclass runs first, so the values set below replace whatever it configured for
        // these fields.
        super.configMtopBusinessInner(mtopBusiness, sendMtopParams);
        mtopBusiness.setOpenBiz("baichuan");
        mtopBusiness.mtopProp.customOnlineDomain = "";
        mtopBusiness.mtopProp.customDailyDomain = "";
        mtopBusiness.mtopProp.customPreDomain = "";
    }

    @Override
    protected MtopBusiness buildMtopBusiness(App app, SendMtopParams sendMtopParams) {
        return super.buildMtopBusiness(app, sendMtopParams);
    }

    @Override
    protected void configMtopBussiness(App app, MtopBusiness mtopBusiness, SendMtopParams sendMtopParams) {
        super.configMtopBussiness(app, mtopBusiness, sendMtopParams);
    }

    @Override
    protected Mtop getMtopInstance(String instantId, SendMtopParams sendMtopParams) {
        // The instantId argument is ignored; every request uses the same OPEN instance from the
        // application context.
        return Mtop.instance("OPEN", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

    @Override
    protected String getDomain(EnvModeEnum env, Mtop mtopInstance) {
        // Any environment other than ONLINE and PREPARE gets an empty string.
        switch (env) {
            case ONLINE:
                return "acs4miniapp.m.taobao.com";
            case PREPARE:
                return "acs4baichuan.wapa.taobao.com";
            default:
                return "";
        }
    }

    @Override
    protected String getUserAgent(Context context) {
        // The formatted suffix puts the OPEN instance's ttid before the slash and the fixed
        // version after it. It is appended to the superclass's user agent after a single space.
        String bcUA = String.format("AliBaichuan(%s/%s)",
                Mtop.instance("OPEN", RVProxy.get(RVEnvironmentService.class).getApplicationContext()).getMtopConfig().ttid, "5.0.1.9");
        return super.getUserAgent(context) + " " + bcUA;
    }
}
