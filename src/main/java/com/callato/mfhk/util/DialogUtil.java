/*
 * Builds and shows the app's dialogs from one singleton: a lottery exchange dialog, a web page
 * dialog on the current activity, a storage permission prompt, the agreement consent dialog and a
 * confirmation dialog shown when the user leaves an application. Each method builds its dialog,
 * wires the buttons to the caller's listener and shows it at once. Sizes are applied through the
 * window's layout params after show(). The consent dialog records acceptance through SharedUtil,
 * and its reject button ends the app through ActivityManager.
 */
package com.callato.mfhk.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.callato.mfhk.R;
import com.callato.mfhk.widget.CommonDialog;
import com.callato.mfhk.widget.CommonDialogX;
import com.callato.mfhk.widget.LuckDrawView;

public class DialogUtil {

    private static DialogUtil mInstance;

    /**
     * Takes the lock on every call, not only while the instance is null.
     */
    public static DialogUtil getInstance() {
        synchronized (DialogUtil.class) {
            if (mInstance == null) {

                mInstance = new DialogUtil();
            }
        }
        return mInstance;
    }

    public void tryShowDialogX(Context context, final LuckDrawView.CallBack callBack, String content) {

        // content is the coin cost placed into the prompt text.
        LuckDrawView luckDrawView = new LuckDrawView(context);
        luckDrawView.setContent("消耗" + content + "魔方币，兑换一次抽奖机会");
        final CommonDialogX mDialog = new CommonDialogX.Builder(context)
                .listen(null)
                .create(luckDrawView);

        // play and exchange forward to the caller and then dismiss; close only dismisses.
        luckDrawView.setLuckCallBack(new LuckDrawView.CallBack() {
            @Override
            public void close() {
                mDialog.dismiss();
            }

            @Override
            public void play() {
                callBack.play();
                mDialog.dismiss();
            }

            @Override
            public void exchange() {
                callBack.exchange();
                mDialog.dismiss();
            }
        });
        if (!mDialog.isShowing()) {
            mDialog.show();
            mDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            // Size is a multiple of the x1 dimension: if x1 is 2 px, the dialog is 700 by 1200 px.
            p.width = (int) (350 * context.getResources().getDimension(R.dimen.x1));
            p.height = (int) (600 * context.getResources().getDimension(R.dimen.x1));
            mDialog.getWindow().setAttributes(p);
        }
    }

    public void tryShowDialog(final CommonDialog.Builder.CallBack callBack) {
        // The context is the most recently tracked activity, which is null when none is tracked.
        Context currentActivity = ActivityManager.getManager().currentActivity();

        CommonDialog mDialog = new CommonDialog.Builder(currentActivity)
                .listen(callBack)
                .loadUrl("http://10.128.17.186:8080/#/water")
                .create();

        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dialog(Context context, DialogInterface.OnClickListener onClickListener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Not cancelable, so the user must choose one of the two buttons.
        builder.setCancelable(false);

        builder.setMessage(context.getString(R.string.toast_no_permission_sd_card));

        builder.setTitle("提示");

        builder.setPositiveButton("去授权", (parent, it) -> {

            // On API 23 and above this first asks for write storage at runtime with request code 0
            // and then always opens the app details settings. The cast requires context to be an
            // Activity.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                int REQUEST_CODE_CONTACT = 0;
                String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ((Activity) context).requestPermissions(PERMISSIONS, REQUEST_CODE_CONTACT);
            }

            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // NEW_TASK lets startActivity work even when context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            // Starting only when some activity resolves the intent avoids
            // ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        });

        builder.setNegativeButton("取消", (parent, it) -> {
            // Cancel forwards to the caller's listener and then dismisses.
            onClickListener.onClick(parent, it);
            parent.dismiss();
        });
        builder.create().show();
    }

    // 隐私政策
    public void dialogByAgreement(Context context, DialogInterface.OnClickListener onClickListener) {
        // HTML with two linked documents and paragraph breaks; Html.fromHtml renders it below, and
        // LinkMovementMethod makes the links tappable.
        final String contentStr = "请充分阅读并理解" + "<font color=#D5AE76><a href=\'" + "https://agreements.example/register.html" +
                "\'>《魔方黑卡用户协议》</a></font>和" +
                "<font color=#D5AE76><a href=\'" + "https://agreements.example/secret.html" + "\'>《魔方黑卡隐私政策》</a></font>，" +
                "点击同意按钮代表你已知悉并同意前述协议及以下约定：" +
                "只有点击同意，才会授权开始初始化应用及SDK，并收集对应用户信息（包括但不限于IMEI、IMSI、设备MAC地址、软件列表、设备序列号、Android ID），您也有权拒绝或取消授权，拒绝授权我们将不会向您收集任何用户信息：" +
                "<br><br>" +
                "1. 在浏览使用时，我们可能会申请系统设备权限收集设备信息、日志信息，用于推送和安全风控，并申请存储权限，用于下载及缓存相关文件。<br><br>" +
                "2. 我们可能会申请位置权限，用于帮助你在提供的产品中展示更加丰富的信息推荐维度。城市/区县位置无需使用位置权限。<br><br>" +
                "3. 上述权限以及摄像头、麦克风、相册(存储)、GPS、日历等权限上述权限均不会默认或强制开启收集信息。<br><br>" +
                "4. 为更好地为您提供服务，我们接入的第三方 SDK 服务可能需要我们获取并共享包括但不限于IMEI、IMSI、设备MAC地址、软件列表、设备序列号、Android ID、通讯录和短信等信息用以提供更好的客户服务和用户体验，以上信息仅用于第三方服务，并且不会用作其他用途，您有权拒绝或取消授权" +
                "<br><br>" +
                "5. 为实现商品搜索、综合统计分析等目的所必需，我们可能会调用剪切板并使用与功能相关的最小必要信息(淘宝客口令、链接、统计参数等)。" +
                "<br><br>";

        View contentView = View.inflate(context, R.layout.dialog_agreement, null);
        TextView text = contentView.findViewById(R.id.text);
        text.setText(Html.fromHtml(contentStr));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        final AlertDialog alert = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(contentView)
                .setPositiveButton("同意并继续", (it, which) -> {
                    // Accepting stores false under the agreement flag before the caller's listener
                    // runs.
                    SharedUtil.setFlag("agreement", false);

                    onClickListener.onClick(it, which);
                    it.dismiss();
                })
                .setNegativeButton("拒绝并退出", (it, which) -> {
                    it.dismiss();

                    // Rejecting dismisses the dialog and then finishes every activity and ends the
                    // process.
                    ActivityManager.getManager().exitApp();
                })
                .create();

        alert.setOnShowListener(dialog -> {
            // Colors are set in the show listener because AlertDialog.getButton returns null until
            // the dialog is shown.
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#D5AE76"));
            alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#cccccc"));
        });

        alert.show();

        WindowManager.LayoutParams p = alert.getWindow().getAttributes();
        // Size comes from the x300 and x340 dimensions and is applied after show().
        p.width = (int) context.getResources().getDimension(R.dimen.x300);
        p.height = (int) context.getResources().getDimension(R.dimen.x340);
        alert.getWindow().setAttributes(p);
        alert.getWindow().setBackgroundDrawableResource(R.drawable.bg_agreement);
    }

    // 拦截器
    public void dialogByIntercept(Context context, DialogInterface.OnClickListener onClickListener) {

        final AlertDialog alert = new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage("放弃了很可惜哦，建议继续申请！")
                .setTitle("申请还未结束")
                .setPositiveButton("继续申请", (dialog, which) -> dialog.dismiss())
                .setNegativeButton("取消", (dialog, which) -> {
                    onClickListener.onClick(dialog, which);
                    dialog.dismiss();
                })
                .create();

        // Only the negative button is recolored.
        alert.setOnShowListener(dialog -> alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#CCCCCC")));

        alert.show();
    }
}
