/*
 * Declares five numbered sub-activities, each starting the IPC client service with the same number
 * when it is created, plus a "Trans" subclass of each that inherits that behaviour unchanged. A
 * static map, filled once when the class loads, pairs each numbered activity and
 * TriverMainActivity with its Trans counterpart, and getTransActivityClass looks up that pair. The
 * shared TriverSubActivityX base passes a task description on only when the activity is the root
 * of its task.
 */
package com.alibaba.triver.container;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.triver.TriverActivity;
import com.alibaba.triver.ipc.client.IpcMsgClientService;

import java.util.HashMap;
import java.util.Map;

public class TriverSubActivity extends TriverActivity {
    private static final String TAG = "AriverTriver:MultiProcess";

    /**
     * Keys are exact classes; a Trans class or any other unlisted class is not a key, so looking
     * it up gives null.
     */
    private static Map<Class<? extends Activity>, Class<? extends Activity>> transActivityMap
            = new HashMap<>();
    static {
        transActivityMap.put(TriverSubActivity1.class, TriverSubActivity1Trans.class);
        transActivityMap.put(TriverSubActivity2.class, TriverSubActivity2Trans.class);
        transActivityMap.put(TriverSubActivity3.class, TriverSubActivity3Trans.class);
        transActivityMap.put(TriverSubActivity4.class, TriverSubActivity4Trans.class);
        transActivityMap.put(TriverSubActivity5.class, TriverSubActivity5Trans.class);
        transActivityMap.put(TriverMainActivity.class, TriverMainActivity.TriverMainActivityTrans.class);
    }

    public static Class<? extends Activity> getTransActivityClass(Class<? extends Activity> activityClass) {
        return transActivityMap.get(activityClass);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static class TriverSubActivityX extends TriverSubActivity {
        @Override
        public void setTaskDescription(ActivityManager.TaskDescription taskDescription) {
            // Non-root activities leave the task's existing label and icon untouched, so a
            // sub-activity stacked in another task does not relabel it in the recent-apps list.
            if (isTaskRoot()) {
                super.setTaskDescription(taskDescription);
            }
        }
    }

    public static class TriverSubActivity1 extends TriverSubActivityX {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs on every creation, including recreation after a configuration change; starting
            // a service that is already running delivers another start command rather than a
            // second instance.
            Intent intent = new Intent();
            intent.setClass(this, IpcMsgClientService.IpcMsgClientService1.class);
            startService(intent);
        }
    }

    /**
     * Adds nothing, so it starts the same numbered service as its parent.
     */
    public static class TriverSubActivity1Trans extends TriverSubActivity1 {
    }

    public static class TriverSubActivity2 extends TriverSubActivityX {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent();
            intent.setClass(this, IpcMsgClientService.IpcMsgClientService2.class);
            startService(intent);
        }
    }

    public static class TriverSubActivity2Trans extends TriverSubActivity2 {
    }

    public static class TriverSubActivity3 extends TriverSubActivityX {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent();
            intent.setClass(this, IpcMsgClientService.IpcMsgClientService3.class);
            startService(intent);
        }
    }

    public static class TriverSubActivity3Trans extends TriverSubActivity3 {
    }

    public static class TriverSubActivity4 extends TriverSubActivityX {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent();
            intent.setClass(this, IpcMsgClientService.IpcMsgClientService4.class);
            startService(intent);
        }
    }

    public static class TriverSubActivity4Trans extends TriverSubActivity4 {
    }

    public static class TriverSubActivity5 extends TriverSubActivityX {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent();
            intent.setClass(this, IpcMsgClientService.IpcMsgClientService5.class);
            startService(intent);
        }
    }

    /**
     * The last Trans class; any new numbered activity also needs an entry in the static map to be
     * found by getTransActivityClass.
     */
    public static class TriverSubActivity5Trans extends TriverSubActivity5 {
    }

}
