/*
 * Overrides getMtop so the account service uses the Mtop instance for the "OPEN" instance id,
 * created from the application context that RVEnvironmentService reports.
 */
package com.alibaba.alibctriver.extensions;

import com.alibaba.ariver.kernel.common.RVProxy;
import com.alibaba.ariver.kernel.common.service.RVEnvironmentService;
import com.alibaba.triver.inside.impl.AccountSerivceImpl;

import mtopsdk.mtop.intf.Mtop;

public class AlibcAccountServiceImpl extends AccountSerivceImpl {

    @Override
    protected Mtop getMtop() {
        return Mtop.instance("OPEN", RVProxy.get(RVEnvironmentService.class).getApplicationContext());
    }

}
