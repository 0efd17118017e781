// Stand-in for the mini-program canvas (com.alibaba.mobile.tinycanvas), not served: canvas
// life-cycle callbacks (method names as its callers use them). The canvas never draws, so none is
// called.
package com.alibaba.mobile.tinycanvas.widget;

import android.view.View;

import com.alibaba.fastjson.JSONObject;

public interface TinyCanvasListener {
    void a();

    void b();

    void a(View view, String type, JSONObject data);

    void a(String id, boolean value);

    void b(String id, boolean value);

    void c();

    void d();

    void e();

    void f();

    void g();

    void h();
}
