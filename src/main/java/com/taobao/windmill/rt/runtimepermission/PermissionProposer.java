/*
 * Builds a permission-gated action. buildPermissionTask fixes the context and the permissions, the
 * setters attach the two tasks, and execute checks what is held, asks for the rest and runs at
 * most one task. Unlike the image extension's helper, a refusal runs a plain Runnable with no
 * permission name. Also unlike it, an answer with no results counts as refused.
 */
package com.taobao.windmill.rt.runtimepermission;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs one task once the permissions are held, another when one is refused. Missing permissions are
 * asked of the activity; its answer comes back as the "actionRequestPermissionsResult" broadcast
 * the container screens send.
 */
public class PermissionProposer {

    /**
     * Matches only this class's own result broadcasts.
     */
    private static final int REQUEST_CODE = 0x5e1f;

    public static PermissionTask buildPermissionTask(Context context, String[] permissions) {
        return new PermissionTask(context, permissions);
    }

    /**
     * The setters return this so calls can be chained. A task left unset is skipped by run.
     */
    public static class PermissionTask {
        private final Context context;
        private final String[] permissions;
        private Runnable onGranted;
        private Runnable onDenied;

        PermissionTask(Context context, String[] permissions) {
            this.context = context;
            this.permissions = permissions;
        }

        public PermissionTask setTaskOnPermissionGranted(Runnable task) {
            onGranted = task;
            return this;
        }

        public PermissionTask setTaskOnPermissionDenied(Runnable task) {
            onDenied = task;
            return this;
        }

        /** Without an activity to ask, a missing permission counts as refused. */
        public void execute() {
            // Example: asking for a and b while a is already held requests only b.
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
            // An empty permissions array also lands here and runs the granted task.
            if (missing.isEmpty()) {
                run(onGranted);
                return;
            }
            // Only an Activity can show the dialog, so any other context goes straight to the
            // denied task.
            if (!(context instanceof Activity)) {
                run(onDenied);
                return;
            }
            // The receiver is registered before the request, so the answer cannot arrive before
            // anything listens for it.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    if (intent.getIntExtra("requestCode", 0) != REQUEST_CODE) {
                        return;
                    }
                    // Unregistered on the first matching answer, so each execute runs a task once
                    // at most.
                    LocalBroadcastManager.getInstance(c).unregisterReceiver(this);
                    int[] results = intent.getIntArrayExtra("grantResults");
                    // Starts false for a null or empty results array, and every result must then
                    // be granted. Example: [granted, denied] gives false.
                    boolean granted = results != null && results.length > 0;
                    for (int i = 0; results != null && i < results.length; i++) {
                        granted &= results[i] == PackageManager.PERMISSION_GRANTED;
                    }
                    run(granted ? onGranted : onDenied);
                }
            }, new IntentFilter("actionRequestPermissionsResult"));
            // This cast cannot fail, because the instanceof check above returned for
            // non-activities.
            ActivityCompat.requestPermissions((Activity) context, missing.toArray(new String[0]), REQUEST_CODE);
        }

        /**
         * Null tasks are ignored, so either setter may be skipped.
         */
        private static void run(Runnable task) {
            if (task != null) {
                task.run();
            }
        }
    }
}
