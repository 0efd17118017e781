/*
 * Checks openWeChat on a page started through Jobs. With LAUNCHER registered, it saves a QR image
 * under SZMF in the public pictures folder, broadcasts a media scan, shows a toast and starts
 * LAUNCHER. Without LAUNCHER, a toast reports the failed launch.
 */
package com.callato.mfhk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class WeChatJobsTest {

    private static final ComponentName LAUNCHER = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");

    /** openWeChat saves the QR code to the pictures folder, tells the user so, and opens WeChat's launcher. */
    @Test
    public void savesTheQrCodeAndOpensWeChat() {
        // Registering LAUNCHER with the shadow package manager is what lets the start resolve.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(LAUNCHER);
        WXPageActivity page = Jobs.startPage();
        Jobs.call(page, "openWeChat");

        File[] saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SZMF").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())));
        // This toast has a custom view, so its text is read from the R.id.text child.
        TextView tip = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertTrue(tip.getText().toString().contains("二维码图片已保存"));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(LAUNCHER, started.getComponent());
    }

    /** Without WeChat the launch fails and a toast says so. */
    @Test
    public void withoutWeChatShowsAToast() {
        // checkActivities(true) makes starting an unresolvable activity throw, as on a device
        // without the app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WXPageActivity page = Jobs.startPage();
        Jobs.call(page, "openWeChat");
        assertEquals("检查到您手机没有安装微信，请安装后使用该功能", ShadowToast.getTextOfLatestToast());
    }
}
