package com.galvedex.yxgj.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 服务器地址与第三方支付配置
 */
public class FileCache {

    /**
     * The server as host[:port][/context], without a scheme: the setting yxgj.urlPath, by default
     * the replacement backend on this machine (stubs/backend).
     */
    public static String urlPath = System.getProperty("yxgj.urlPath", "localhost:8443");

    /**
     * Scheme plus urlPath, without a trailing slash; RestClientNew.getApiUrl sets it. Relative
     * image paths are appended to it.
     */
    public static String apiUrl;

    //微信开放平台 AppID
    public static final String WXAPPID = "wx00yxgj0000000000";

    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    public static boolean checkAliPayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWeChatAppInstalled(Context context) {
        return WXAPIFactory.createWXAPI(context, WXAPPID).isWXAppInstalled();
    }
}
