/*
 * Holds a shared OkHttpClient with 5 s connect and 30 s read timeouts, created in the private
 * constructor that getInstance reaches. postJson sends a JSON string from a new background thread
 * and only logs the reply. get fetches a URL asynchronously and hands the whole body text to
 * OnOkHttpListener, whose callbacks run on OkHttp threads rather than the caller's.
 */
package com.zalvidor.shentu.util;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpUtil {


    private static OkHttpClient okHttpClient;


    private static OkHttpUtil instance;

    /**
     * 获取单例
     *
     * @return
     */
    public static OkHttpUtil getInstance() {
        if (instance == null) {
            instance = new OkHttpUtil();
        }
        return instance;
    }


    private OkHttpUtil() {
        try {
            okHttpClient = new OkHttpClient.Builder()

                    .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间

                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间

                    .build();
        } catch (Exception e) {
            Tools.printExceptionInfo(e);
        }
    }


    public void postJson(final String url, final String json) {
        new Thread() {
            @Override
            public void run() {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // The charset in the media type makes RequestBody encode the json string as UTF-8.
                RequestBody requestBody = RequestBody.create(JSON, json);
                Request request = new Request.Builder().url(url).post(requestBody).build();
                // execute blocks, which is why each call runs on its own new Thread;
                // try-with-resources closes the response on every path.
                try (Response response = okHttpClient.newCall(request).execute()) {
                    // isSuccessful accepts any 2xx code; failures and other codes are not reported
                    // to the caller, and only a successful body is logged.
                    if (response.isSuccessful() && response.body() != null) {
                        Tools.log("post json success = " + response.body().string());
                    }
                } catch (Exception e) {
                    Tools.printExceptionInfo(e);
                }
            }
        }.start();
    }


    /**
     * A null or malformed url throws while the request is being built, and the catch below reports
     * it through onFailed on the caller's thread.
     */
    public void get(final String url, final OnOkHttpListener onOkHttpListener) {
        try {
            final Request request = new Request.Builder()
                    .url(url)
                    .build();

            okHttpClient.newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Tools.log(e.getMessage());
                    onOkHttpListener.onFailed(url, e.getMessage());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // Only exactly 200 succeeds here, while postJson accepts any 2xx.
                        if (response.code() == 200) {

                            ResponseBody body = response.body();
                            if (body != null) {
                                String string = body.string();
                                // length is the String's character count, not its byte count: a
                                // UTF-8 body of "中文" is 6 bytes but gives a length of 2.
                                onOkHttpListener.onSuccess(string.length(), string);
                            } else {
                                onOkHttpListener.onFailed(url, "response is null");
                            }

                        } else {
                            Tools.log("url = " + url + "  http status = " + response.code());
                            onOkHttpListener.onFailed(url, "Http状态码:" + response.code());
                        }
                    } catch (Exception e) {
                        Tools.log("download exception = " + url);
                        Tools.printExceptionInfo(e);
                        onOkHttpListener.onFailed(url, e.getMessage());
                    } finally {
                        // Closing in finally releases the connection whether or not the body was
                        // read.
                        response.close();
                    }
                }
            });
        } catch (Exception e) {
            Tools.log("url = " + url);
            Tools.printExceptionInfo(e);
            onOkHttpListener.onFailed(url, e.getMessage());
        }
    }


    /**
     * 回调
     */
    public interface OnOkHttpListener {
        /**
         * 成功
         */
        void onSuccess(long length, String msg);

        /**
         * @param currentLength 当前读取字节长度
         * @param fullLength    完整字节长度
         */
        void onProcess(long currentLength, long fullLength);

        /**
         * 错误信息
         */
        void onFailed(String url, String errorInfo);
    }

}
