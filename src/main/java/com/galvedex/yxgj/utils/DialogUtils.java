/*
 * Shows AlertDialogs titled "提示" or "版本更新". The dialogs cover a plain notice, a prompt to open the
 * wireless settings, a forced app update and a notice that closes a screen. Each dialog is built
 * and shown in a single call, and nothing is kept afterwards.
 */
package com.galvedex.yxgj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 公共提示框
 */
public class DialogUtils {

    /**
     * The button has no listener, so it only dismisses the dialog.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message)
                .setPositiveButton("确定", null).show();
    }

    public static void showNetSettingDialog(final Context context) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage("网络不可用,是否打开网络设置?")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system wireless settings screen, and the user returns here
                        // with back.
                        context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }).setNegativeButton("取消", null).show();
    }

    /**
     * The update is required: "立即更新" opens the download address and closes the screen, "退出"
     * only closes it.
     */
    public static void showUpdateApp(final Activity activity, final String apkUrl) {
        // Not cancelable, so back or an outside tap cannot close it, and both buttons end the
        // activity.
        new AlertDialog.Builder(activity).setTitle("版本更新").setMessage("发现新版本,请更新后使用")
                .setCancelable(false)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The download URL opens in whichever app handles ACTION_VIEW for it, and
                        // the screen finishes afterwards.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl)));
                        activity.finish();
                    }
                })
                .setNegativeButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                }).show();
    }

    /**
     * The dialog is shown in context, while the button finishes onFinish, which may be a different
     * activity. Because the dialog cannot be cancelled, confirming it is the only way out.
     */
    public static void showAlertApp(Context context, String message, final Activity onFinish) {
        new AlertDialog.Builder(context).setTitle("提示").setMessage(message).setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onFinish.finish();
                    }
                }).show();
    }
}
