// Stand-in for the UCC login SDK (com.alibaba.alibcucclogin), which is not served: its init
// always fails (no login service behind it).
package com.alibaba.alibcucclogin;

import com.alibaba.alibcprotocol.callback.AlibcLoginCallback;

import java.util.Map;

public class AlibcUccLogin {
    private static final AlibcUccLogin INSTANCE = new AlibcUccLogin();

    public static AlibcUccLogin getInstance() {
        return INSTANCE;
    }

    public void init(Map<String, Object> params, AlibcLoginCallback callback) {
        callback.onFailure(-1, "ucc login not available");
    }
}
