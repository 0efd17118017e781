// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the app info store (the container implements it).
package com.alibaba.ariver.resource.api.proxy;

import com.alibaba.ariver.kernel.common.Proxiable;
import com.alibaba.ariver.resource.api.models.AppInfoModel;
import com.alibaba.ariver.resource.api.models.AppInfoQuery;
import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.List;

public interface RVAppInfoManager extends Proxiable {
    void saveAppModelList(List<AppModel> list);

    AppModel getAppModel(AppInfoQuery query);

    AppInfoModel getAppInfoModel(AppInfoQuery query);

    String findUrlMappedAppId(String url);

    long getLastUpdateTime(String appId);

    void refreshUpdateTime(String appId, long time);
}
