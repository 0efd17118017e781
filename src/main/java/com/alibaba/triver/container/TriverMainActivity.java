/*
 * Mini-app container activity that inherits TriverActivity unchanged except that it ignores task
 * description updates; the nested Trans variant adds nothing.
 */
package com.alibaba.triver.container;

import android.app.ActivityManager;

import com.alibaba.triver.TriverActivity;

/**
 * 小程序容器主页面
 */
public class TriverMainActivity extends TriverActivity {

    @Override
    public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
        // 忽略任务描述的更新
    }

    public static class TriverMainActivityTrans extends TriverMainActivity {
    }
}
