// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the result of IAppUpdater.updateApp.
package com.alibaba.ariver.resource.api.appinfo;

import com.alibaba.ariver.resource.api.models.AppModel;

import java.util.List;

public interface UpdateAppCallback {
    void onSuccess(List<AppModel> appModels);

    void onError(UpdateAppException exception);
}
