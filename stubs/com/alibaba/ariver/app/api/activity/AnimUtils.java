// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: animation lookups.
package com.alibaba.ariver.app.api.activity;

import android.content.Context;

public class AnimUtils {
    /** The id of the anim resource of that name in the app's package, 0 when there is none. */
    public static int getAnimResId(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, "anim", context.getPackageName());
    }
}
