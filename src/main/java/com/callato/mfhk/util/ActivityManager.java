/*
 * Tracks activities in a map keyed by a rising counter, treating the highest key as the top of a
 * stack. addActivity pushes an entry, finishActivity pops the entry at the counter, toTopActivity
 * finishes everything above key 1, and exitApp finishes every activity and ends the process. The
 * counter is static while the map belongs to the singleton, so pushes and pops must stay paired
 * for currentActivity to find the right entry.
 */
package com.callato.mfhk.util;

import android.annotation.SuppressLint;
import androidx.appcompat.app.AppCompatActivity;

import java.util.HashMap;
import java.util.Map;

public class ActivityManager {

    private static ActivityManager sManager;

    public static ActivityManager getManager() {
        if (sManager == null) {
            synchronized (ActivityManager.class) {
                if (sManager == null) {
                    sManager = new ActivityManager();
                }
            }
        }
        return sManager;
    }

    private HashMap<Integer, AppCompatActivity> mActivityStack;

    /**
     * Key of the most recent activity; it starts at 0, so the first activity added gets key 1.
     */
    public static int mActivityIndex = 0;

    @SuppressLint("UseSparseArrays")
    public void addActivity(AppCompatActivity activity) {

        if (mActivityStack == null) {
            mActivityStack = new HashMap<>();
        }
        // Incremented before put: after two adds the keys are 1 and 2 and the counter is 2.
        mActivityIndex++;
        mActivityStack.put(mActivityIndex, activity);

    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public AppCompatActivity currentActivity() {
        if (mActivityStack == null || mActivityStack.isEmpty()) {
            return null;
        }
        return mActivityStack.get(mActivityIndex);
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    public void finishActivity() {
        // The counter drops by one even when there was no current activity to finish.
        AppCompatActivity activity = currentActivity();
        finishActivity(activity);
        mActivityIndex--;
    }

    /**
     * 结束指定的Activity
     */
    private void finishActivity(AppCompatActivity activity) {
        if (activity != null) {
            if (mActivityStack != null) {
                // Removes the entry at the counter rather than looking up the given activity; its
                // only caller passes currentActivity().
                mActivityStack.remove(mActivityIndex);
                activity.finish();
            }
        }
    }

    /**
     * 结束所有Activity
     */
    private void finishAllActivity() {
        if (mActivityStack != null) {
            for (Map.Entry<Integer, AppCompatActivity> entry : mActivityStack.entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().finish();
                }
            }
            mActivityStack.clear();
        }
    }

    /**
     * 切换回到首页
     */
    public void toTopActivity() {
        if (null == mActivityStack) {
            return;
        }
        while (true) {
            if (mActivityIndex > 1) {
                // Only the counter moves down and entries stay in the map: with the counter at 4,
                // keys 4, 3 and 2 are finished and the loop stops at 1.
                AppCompatActivity activity = mActivityStack.get(mActivityIndex);
                if (activity != null) {
                    activity.finish();
                    mActivityIndex--;
                }
            } else {
                return;
            }
        }
    }

    /**
     * 退出应用程序
     */
    public void exitApp() {
        try {
            finishAllActivity();
            // finishAllActivity runs first, so each tracked activity is finished before the
            // process ends.
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
