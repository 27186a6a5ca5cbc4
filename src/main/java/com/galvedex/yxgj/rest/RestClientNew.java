/*
 * Builds one shared Retrofit client for the app's REST API and maps HTTP error codes to user
 * messages. init must run before getApi: it records the mode, builds an OkHttpClient whose
 * interceptor adds the user id and session id to every request, derives the base URL, and creates
 * the VitaInterface implementation that getApi returns. handleError does not use that shared
 * state; it turns a status code and an error body into a RestResult.
 */
package com.galvedex.yxgj.rest;

import android.util.Log;

import com.google.gson.Gson;
import com.galvedex.yxgj.R;
import com.galvedex.yxgj.YxgjApp;
import com.galvedex.yxgj.activity.entity.Session;
import com.galvedex.yxgj.utils.FileCache;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClientNew {

    private static Retrofit mRetrofit;
    static VitaInterface vitaInterface;
    private static OkHttpClient mOkHttpClient;

    public static final int CONNECT_TIMEOUT = 60;
    public static final int WRITE_TIMEOUT = 60;
    public static final int READ_TIMEOUT = 60;

    public static Interceptor mInterceptor;

    private static String[] PERMISSIONS_STORAGE = {android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The mode is stored first because getApiUrl reads it. Any exception is only printed, so
     * getApi then returns null, or the instance from an earlier call.
     */
    public static void init(boolean isProductMode) {

        RestClientNew.isProductMode = isProductMode;
        Retrofit.Builder builder;
        try {
            mOkHttpClient = getOKHttpClient();
            // Retrofit needs a base URL ending in a slash, and this one ends in /rest/, so a
            // relative path such as member/session resolves to .../rest/member/session.
            String apiUrl = getApiUrl();
            builder = new Retrofit.Builder()
                    .baseUrl(apiUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(mOkHttpClient);
            mRetrofit = builder.build();
            vitaInterface = mRetrofit.create(VitaInterface.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static OkHttpClient getOKHttpClient() {
//定制OkHttp
        OkHttpClient.Builder httpClientBuilder;
        try {
            httpClientBuilder = new OkHttpClient.Builder();
//设置超时
            httpClientBuilder.connectTimeout(12, TimeUnit.SECONDS);
            httpClientBuilder.writeTimeout(20, TimeUnit.SECONDS);
            httpClientBuilder.readTimeout(20, TimeUnit.SECONDS);
//设置拦截器

            httpClientBuilder.retryOnConnectionFailure(true);
            // Runs on every request and reads the session again each time, so a login after init
            // takes effect without rebuilding the client; with no session, both headers are sent
            // with empty values.
            Interceptor sessionHeaders = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originalRequest = chain.request();
                    Session session = getSessionFromFile();
                    //添加全局参数
                    Request authorised = originalRequest.newBuilder()
                            .header("id", session == null ? "" : Long.toString(session.getUserId()))
                            .header("session_id", session == null ? "" : session.getSessionId())
                            .build();
                    if (session != null) {
                        Log.e("Leee", String.format("id %d", session.getUserId()));
                    }
                    return chain.proceed(authorised);

                }
            };
            httpClientBuilder.addInterceptor(sessionHeaders);
//创建OkHttpClient
            mOkHttpClient = httpClientBuilder.build();
        }catch (Exception e){
            e.printStackTrace();
            // The fallback client has default settings and no session interceptor.
            mOkHttpClient=new OkHttpClient();
        }

        return mOkHttpClient;
    }

    public static VitaInterface getApi() {
        return vitaInterface;
    }

    public static boolean isProductMode;
    public static String getApiUrl() {
        String urlPrefix="";
        if(FileCache.urlPath.contains("192.168.")) {
            urlPrefix="http://";
        }else {
            urlPrefix="https://";
        }
        //生产环境
        if (isProductMode) {
            FileCache.apiUrl = urlPrefix + FileCache.urlPath;
            return urlPrefix+FileCache.urlPath+"/rest/";
        } else {//测试环境
            FileCache.apiUrl = urlPrefix+FileCache.urlPath;
            return urlPrefix+FileCache.urlPath+"/rest/";
        }
    }
    //从应用实例的字符串内容中解析Session，失败时返回null
    private static Session getSessionFromFile() {
        Session session = null;

        try {
            Gson gson = new Gson();
            session = gson.fromJson(YxgjApp.getInstance().toString(),
                    Session.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return session;
    }

    /**
     * Only 400 and 401..599 are mapped: 401 asks the user to log in again, and 402..599 give a
     * generic server error. Any other code returns msgID 0 and an empty message. In every case,
     * result keeps its default of true.
     */
    public static RestResult handleError(int result, String error) {
        RestResult restResult = new RestResult();
        restResult.setMessage("");
        try {
            if (result > 400 && result <= 599) {
                if (result == 401) {
                    restResult.setMsgID(R.string.rest_error_code_401);
                    restResult.setMessage("当前获取数据失败,请重新登录！");
                } else {
                    restResult.setMsgID(R.string.rest_error_server);
                    restResult.setMessage("服务器错误！");
                }
            } else if (result == 400) {

                // If Gson cannot read the body, or the parse gives null, this throws. The catch
                // then sets the generic server-error message and leaves msgID at 0.
                RestError restError = new Gson().fromJson(error, RestError.class);
                restResult.setMsgID(restError.getCode());
                restResult.setMessage(restError.getErrorDetails());

            }
        } catch (Exception e) {
            e.printStackTrace();
            restResult.setMessage("服务器错误！");
        }
        return restResult;
    }
}
