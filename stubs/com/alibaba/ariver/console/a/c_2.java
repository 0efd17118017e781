// Stand-in for the mini-program kernel's debug console (com.alibaba.ariver.console, obfuscated
// name kept as its caller uses it): the page the console shows in.
package com.alibaba.ariver.console.a;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

public interface c_2 {
    /** Sends an event to the console page. */
    void a(String name, JSONObject data);

    /** The console page's view. */
    View a();

    /** Destroys the console page. */
    void b();
}
