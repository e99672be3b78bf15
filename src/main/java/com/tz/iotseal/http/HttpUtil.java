/*
 * Sends an asynchronous GET request to the server and hands the raw response text, or the failure,
 * to a NetworkCallback. The URL is built from the base url, the endpoint name, a fixed query (app
 * id, app version, device and stored token) and the caller's extra parameters. OkHttp then runs
 * the call off the calling thread and calls back once.
 */
package com.tz.iotseal.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tz.iotseal.R;
import com.tz.iotseal.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtil {
    // 服务器地址；系统属性 iotseal.url 可指向别的服务器（如本机的替身服务器）
    public static String url = System.getProperty("iotseal.url", "http://cloud.vendor.example/_seal/");

    /**
     * params is appended directly after the token value, so it must be empty or start with "&"; no
     * part of the query is encoded.
     */
    public static void gethttp(SharedPreferences settings, String function, String params, Context context, final NetworkCallback<ArrayList<String>> callback) throws PackageManager.NameNotFoundException {

        String query="?appId=tz&appVersion="+util.getAppVersion(context)+"&device="+util.getDevice(settings)+
                "&token="+util.getValue(settings,"token");

        // 只记录接口路径，不输出令牌
        Log.e("******************",url+function);
            OkHttpClient okHttpClient = new OkHttpClient().newBuilder().
                    connectTimeout(50, TimeUnit.SECONDS).//设置连接时间，默认10秒
                    readTimeout(50, TimeUnit.SECONDS).//设置读取数据时间，默认10秒
                    build();
            Request request = new Request.Builder().url(url+function+query+params).build();
            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    util.toast(R.string.wifi_fail,context);
                    Log.e("**********", e.toString());
                    callback.onGetFail(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("**********", "失败咯66666");
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        callback.onGetSuccess(result);

                    } else {// 错误状态按请求失败处理，并关闭响应
                        response.close();
                        // Non-success status codes go down the same path as network errors, so the
                        // caller only sees onGetFail, with the code in the message.
                        onFailure(call, new IOException("HTTP " + response.code()));
                    }
                }
            });

    }
}
