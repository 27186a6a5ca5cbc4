/*
 * Base activity that gives each screen a shared window setup, registration with the application,
 * toast, alert and progress-dialog helpers, a logout prompt, and keyboard dismissal when a touch
 * lands outside the focused EditText. onCreate removes the title, keeps the screen on and forces
 * portrait before super.onCreate, then registers the activity with YxgjApp. The progress dialog is
 * a single instance created on start and set to null on stop, so a start after a stop builds a
 * fresh one.
 */
package com.galvedex.yxgj.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galvedex.yxgj.R;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.utils.CommonUtils;
import com.galvedex.yxgj.utils.DialogUtils;

/**
 * 公共逻辑抽取-父类
 */
public class BaseActivity extends Activity {
    public Context mContext;
    public YxgjApp myApp;
    public static int number_0 = 0;//0
    public static int number_1 = 1;//1

    //progressDialog
    private ProgressDialog progressDialog = null;

    // 第一次进入页面的时候调用，一般用于初始化布局
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, which subclasses do after
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//保持屏幕常亮
        //强制竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        //finish抽取（添加）
        YxgjApp.getInstance().addActivity(this);
        myApp = YxgjApp.getInstance();
    }

    //Toast抽取
    public void showToast(Context context, String msg) {
        // Messages that CommonUtils.isStringEmpty accepts show nothing.
        if (!CommonUtils.isStringEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    //资源名称
    public String getStringFromSrc(int id) {
        return getResources().getString(id);
    }

    public Drawable getDrawableFromSrc(int id) {
        return getResources().getDrawable(id);
    }

    public int getColorFromSrc(int id) {
        return getResources().getColor(id);
    }

    //打开界面
    public void startActivity(Class<?> myActivity, String strName) {
        Intent mIntent = new Intent();
        mIntent.setClass(this, myActivity);
        mIntent.putExtra("activity_type", strName);
        startActivity(mIntent);
    }

    //finish抽取
    public void finishActivity(Class<?> cls) {
        myApp.finishActivity(this);
    }

    //自定义Alert抽取
    public void showNetSettingDialog() {
        DialogUtils.showNetSettingDialog(this);
    }

    public void showAlert(String message) {
        DialogUtils.showAlert(this, message);
    }

    public void showUpdateApp(String message) {
        DialogUtils.showUpdateApp(this, message);
    }

    public void showAlertApp(String message, Activity onFinish) {
        DialogUtils.showAlertApp(this, message, onFinish);
    }

    //退出弹出框
    public void logoutMessage(Context context, String result, int number) {
        this.mContext = context;
        if (mContext.getString(R.string.rest_error_code_1901).equals(result) || mContext.getString(R.string.rest_error_code_401).equals(result)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle("提示").setMessage(result).setNegativeButton("确定",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog, int id) {
                            YxgjApp.getInstance().Logout();
                            Intent intent = new Intent();
                            intent.setClass(mContext,
                                    LoginActivity.class);
                            mContext.startActivity(intent);
                        }
                    });
            builder.show();
        } else {
            if (number == 0) {
                showAlert(result);
            } else {
                showToast(context, result);
            }
        }
    }

    public void showAlert(int id) {
        showAlert(getText(id).toString());
    }

    //progress抽取
    public void startProgressDialog() {
        // Uses the default message "获取中..".
        startProgressDialog("获取中..");
    }

    public void startProgressDialogS(String message) {
        startProgressDialog(message);
    }

    /**
     * The message applies only when a new dialog is created: startProgressDialog("A") followed by
     * startProgressDialog("B") without a stop still shows "A". The dialog cannot be cancelled by
     * the user, so only stopProgressDialog removes it.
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
     * The null check makes repeated calls harmless, and clearing the field lets the next start
     * build a new dialog.
     */
    protected void stopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    //log抽取
    protected void logD(String msg) {
        Log.d("vita:", msg);
    }

    protected void logE(String msg) {
        Log.e("vita:", msg);
    }

    protected void onResume() {
        super.onResume();
    }

    //点击输入框外区域收起键盘代码--页面
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideKeyboard(v, ev)) {
                hideKeyboard(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isShouldHideKeyboard(View v, MotionEvent event) {
        // Bounds come from the view's position in the window plus its size; for example an
        // EditText at (100, 200) sized 300 by 50 spans x 100..400 and y 200..250, so a touch at
        // (150, 260) returns true. The comparisons are strict, so a touch exactly on an edge also
        // counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditText上，和用户用轨迹球选择其他的焦点
        return false;
    }

    private void hideKeyboard(IBinder token) {
        // With a null token the keyboard is left as is.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
