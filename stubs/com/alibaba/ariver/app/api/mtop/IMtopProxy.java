// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the gateway (mtop) request proxy.
package com.alibaba.ariver.app.api.mtop;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.kernel.common.Proxiable;

public interface IMtopProxy extends Proxiable {
    SendMtopResponse requestSync(App app, SendMtopParams params);

    void requestAsync(App app, SendMtopParams params, Callback callback);

    SendMtopResponse requestInnerSync(SendMtopParams params);

    void requestInnerAsync(SendMtopParams params, Callback callback);

    interface Callback {
        void onResult(SendMtopResponse response);
    }
}
