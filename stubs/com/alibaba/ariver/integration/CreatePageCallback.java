// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: told when RVMain.createPage has built the page.
package com.alibaba.ariver.integration;

import com.alibaba.ariver.app.api.Page;

public interface CreatePageCallback {
    void onPageCreated(Page page);
}
