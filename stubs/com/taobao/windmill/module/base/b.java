// Stand-in for the mini-program runtime's (com.taobao.windmill) JS invoke context of a module call, not served: the context the call came from and its answers.
package com.taobao.windmill.module.base;

import android.content.Context;

public abstract class b {
    /** The context the call came from. */
    public abstract Context b();

    /** Answers success. */
    public abstract void a(Object result);

    /** Answers failure. */
    public abstract void b(Object result);

    /** Answers failure with a status. */
    public abstract void a(Status status, Object result);
}
