/*
 * Provides a portrait, title-less, screen-on base for fragment activities, which registers each
 * instance with the app singleton and keeps a handle to it in myApp. Subclasses get shortcuts for
 * toasts, resources, starting activities, alerts, logging and one reusable blocking progress
 * dialog, which startProgressDialog builds and stopProgressDialog discards.
 */
package com.galvedex.yxgj.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.DialogUtils;

public class BaseFragmentActivity extends FragmentActivity {

    private ProgressDialog progressDialog = null;
    public static final String RECEIVER_ACTION_FINISH_A = "receiver_action_finish_mindactivity";

    public YxgjApp myApp;

    public static int number_0=0;
    public static int number_1=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before any subclass calls setContentView after super.onCreate, which
        // requestWindowFeature needs, since window features must be requested before content is
        // added.
        initSeting();
        YxgjApp.getInstance().addActivity(this);
        myApp = YxgjApp.getInstance();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initSeting() {
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);/** 竖屏 **/
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Empty text, as judged by CommonUtils.isStringEmpty, shows no toast.
     */
    public void showToast(String str) {
        if (!CommonUtils.isStringEmpty(str)) {
            Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        }
    }
    public String getStringFromSrc(int id){

        return getResources().getString(id);
    }
    public Drawable getDrawableFromSrc(int id){
        return getResources().getDrawable(id);
    }
    public int getColorFromSrc(int id){
        return getResources().getColor(id);
    }

    public void showToast(Context mContext,String str) {
        if (!CommonUtils.isStringEmpty(str)) {
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds an explicit Intent for the given class with this activity as the source context.
     */
    public void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        startActivity(intent);
    }

    public void finishActivity(Class<?> cls) {
        YxgjApp.getInstance().finishActivity(this);

    }

    public void showNetSettingDialog() {
        DialogUtils.showNetSettingDialog(this);
    }

    public void showAlert(String msg) {
        DialogUtils.showAlert(this, msg);
    }

    public void logoutMessage(Context context, final String msg, final int flag) {
        showToast(context, msg);
    }

    /**
     * Resolves the resource text first, then goes through the string overload.
     */
    public void showAlert(int nameid) {
        showAlert(getText(nameid).toString());
    }

    public void startProgressDialog() {
        startProgressDialog("\u83b7\u53d6\u4e2d..");
    }

    /**
     * The dialog is built once and reused until stopProgressDialog clears it, so the message only
     * takes effect when a new dialog is created; a second call before a stop shows the first
     * message again. It cannot be cancelled by back or by touching outside, so every start needs a
     * matching stop.
     */
    public void startProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }

        progressDialog.show();
    }

    /**
     * 隐藏进度提示信息
     */

    protected void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the field makes the next start build a fresh dialog with its own message.
            progressDialog = null;
        }
    }

    /**
     * Both log helpers share one fixed tag.
     */
    protected void logD(String msg) {
        Log.d("XHK:", msg);
    }

    protected void logE(String msg) {
        Log.e("XHK:", msg);
    }
}
