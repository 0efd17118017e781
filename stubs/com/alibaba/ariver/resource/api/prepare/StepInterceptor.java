// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: a hook around every launch prepare step.
package com.alibaba.ariver.resource.api.prepare;

import com.alibaba.ariver.resource.api.models.AppModel;

public interface StepInterceptor {
    void init(PrepareContext context, PrepareCallback callback);

    /** True takes the step over: the controller stops until {@link PrepareController#moveToNext} or an error. */
    boolean before(PrepareStep step, PrepareController controller);

    /** True takes over what follows the step: the controller stops until {@link PrepareController#moveToNext}. */
    boolean after(PrepareStep step, PrepareController controller);

    /** True when the interceptor handled the error. */
    boolean onError(PrepareException e, PrepareController controller);

    void onGetAppInfo(AppModel appModel);
}
