/*
 * Downloads a URL into a file asynchronously through one shared OkHttpClient and reports the
 * result through OnDownloadListener. Each method first reports a missing client, a null URL or an
 * empty URL by calling onFailed on the caller's thread, then enqueues the request; later listener
 * calls come from OkHttp's worker threads. The downlod overload without isJson and
 * downloadOEMServerList stream the body to disk in 2048-byte chunks with progress callbacks. The
 * downlod overload taking isJson instead parses a JSON object, URL-decodes its "data" string and
 * writes that.
 */
package com.zalvidor.shentu.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.json.JSONTokener;

public class DownloadUtil {


    /**
     * Static, but assigned in the private constructor; it stays null if building fails, and every
     * download method then reports "okHttpClient is null;" through onFailed.
     */
    private static OkHttpClient okHttpClient;


    private static DownloadUtil instance;

    /**
     * 获取单例
     * @return
     */
    public static DownloadUtil getInstance() {
        if (instance == null) {
            instance = new DownloadUtil();
        }
        return instance;
    }


    private DownloadUtil(){
        try {
            // 5 seconds to connect and 30 seconds per read; the read timeout applies to each read
            // on the socket, so a large file can take longer than 30 seconds in total.
            okHttpClient = new OkHttpClient.Builder()

                    .connectTimeout(5, TimeUnit.SECONDS)//设置连接超时时间

                    .readTimeout(30, TimeUnit.SECONDS)//设置读取超时时间

                    .build();
        }catch (Exception e){
            Tools.printExceptionInfo(e);
        }
    }

    /**
     * @param url 下载连接
     * @param saveDir 储存下载内容的文件
     * @param onDownloadListener 下载监听
     */
    public void downlod(final String url, final File saveDir, final OnDownloadListener onDownloadListener) {
        // The listener must be non-null, since every path, early or asynchronous, calls it.
        if(okHttpClient == null){
            onDownloadListener.onFailed(url, "okHttpClient is null;");
        }else {
            if (url == null) {
                onDownloadListener.onFailed(url, "链接为空对象");
            } else {
                if (url.isEmpty()) {
                    onDownloadListener.onFailed(url, "链接为空字符串");
                } else {

                    try {
                        // Request.Builder.url throws IllegalArgumentException for a string that is
                        // not an http or https URL; the outer catch turns that into onFailed.
                        final Request request = new Request.Builder()
                                .url(url)
                                .build();

                        // enqueue returns at once and the callbacks run on an OkHttp dispatcher
                        // thread, so a listener that touches views must move to the main thread
                        // itself.
                        okHttpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Tools.log("download failure");
                                // errorInfo is the exception message, which can be null.
                                onDownloadListener.onFailed(url, e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                try {
                                    // Only exactly 200 counts as success; other 2xx codes such as
                                    // 204 go to onFailed with the status code.
                                    if (response.code() == 200) {
                                        byte[] buf = new byte[2048];
                                        int len = 0;
                                        long sum = 0;
                                        // contentLength is -1 when the server sends no length, for
                                        // example with chunked transfer, so onProcess may receive
                                        // a fullLength of -1.
                                        final long total = response.body().contentLength();

                                        try (InputStream is = response.body().byteStream();
                                             FileOutputStream fos = new FileOutputStream(saveDir)) {
                                            while ((len = is.read(buf)) != -1) {
                                                fos.write(buf, 0, len);
                                                sum += len;
                                                // Called once per read; with a 2048-byte buffer, a 1
                                                // MB body (1048576 bytes) gives at least 512 calls,
                                                // more if reads return fewer bytes.
                                                onDownloadListener.onProcess(sum, total);
                                            }

                                            Tools.log("total = " + String.valueOf(total) + " sum = " + sum);
                                        }

                                        // Runs after try-with-resources has closed both streams,
                                        // so the file is complete when onSuccess reports the byte
                                        // count.
                                        onDownloadListener.onSuccess(sum);
                                    } else {
                                        Tools.log("http status = " + response.code());
                                        onDownloadListener.onFailed(url, "Http状态码:" + response.code());
                                    }
                                }
                                catch (Exception e){
                                    Tools.log("download exception = " + url);
                                    Tools.printExceptionInfo(e);
                                    onDownloadListener.onFailed(url, e.getMessage());
                                } finally {
                                    // Releases the connection; try-with-resources closed only the
                                    // body stream and the file.
                                    response.close();
                                }
                            }

                        });
                    }
                    catch (Exception e){
                        Tools.log("download exception = " + url);
                        Tools.printExceptionInfo(e);
                        onDownloadListener.onFailed(url, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Same checks and request as the streaming downlod, but the response is treated as a JSON text
     * whose "data" field becomes the file content.
     */
    public void downlod(final String url, final File saveDir, boolean isJson, final OnDownloadListener onDownloadListener) {
        if(okHttpClient == null){
            onDownloadListener.onFailed(url, "okHttpClient is null;");
        }else{
            if(url == null){
                onDownloadListener.onFailed(url, "链接为空对象");
            }else {
                if(url.isEmpty()){
                    onDownloadListener.onFailed(url, "链接为空字符串");
                }else {
                    try {

                        final Request request = new Request.Builder()
                                .url(url)
                                .build();

                        okHttpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Tools.log("download failure");
                                onDownloadListener.onFailed(url, e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {


                                try {
                                    if (response.code() == 200) {

                                        // string() reads the whole body into memory at once,
                                        // unlike the streaming download, and may be called only
                                        // once per response.
                                        String msg = response.body().string();

                                        JSONTokener jsonParser = new JSONTokener(msg);
                                        // {} 看做json对象 newObject
                                        // [] 看做json数组 newArray
                                        JSONObject json = (JSONObject)jsonParser.nextValue();
                                        String data = json.getString("data");
                                        if(!data.isEmpty()) {
                                            // For example, "a%20b+c" decodes to "a b c", since
                                            // URLDecoder also turns + into a space.
                                            data = URLDecoder.decode(data, "UTF-8");
                                            if (data == null || data.isEmpty()) {
                                                onDownloadListener.onFailed(url, "解析为utf8出错");
                                            } else {
                                                // getBytes uses the platform default charset (UTF-8
                                                // on Android), so the file holds the decoded text
                                                // re-encoded.
                                                byte[] bt = data.getBytes();
                                                try (FileOutputStream fos = new FileOutputStream(saveDir)) {
                                                    fos.write(bt, 0, bt.length);
                                                    fos.close();

                                                    // In this path onSuccess always receives 0 rather
                                                    // than the number of bytes written.
                                                    onDownloadListener.onSuccess(0);
                                                } catch (IOException e) {
                                                    // This inner catch handles only file errors, which
                                                    // are printed with printStackTrace rather than
                                                    // through Tools.
                                                    e.printStackTrace();
                                                    onDownloadListener.onFailed(url, e.getMessage());
                                                }

                                            }
                                        } else {
                                            onDownloadListener.onFailed(url, "json内容为空");
                                        }

                                    } else {
                                        Tools.log("http status = " + response.code());
                                        onDownloadListener.onFailed(url, "Http状态码:" + response.code());
                                    }
                                }
                                catch (Exception e){
                                    Tools.printExceptionInfo(e);
                                    onDownloadListener.onFailed(url, e.getMessage());
                                } finally {
                                    response.close();
                                }
                            }

                        });
                    }
                    catch (Exception e){
                        Tools.printExceptionInfo(e);
                        onDownloadListener.onFailed(url, e.getMessage());
                    }
                }
            }
        }
    }


    /**
     * 下载回调
     */
    public interface OnDownloadListener {
        /**
         * 下载成功
         */
        void onSuccess(long length);

        /**
         * @param currentLength 当前读取字节长度
         * @param fullLength 完整字节长度
         */
        void onProcess(long currentLength, long fullLength);

        /**
         * 下载异常信息
         */
        void onFailed(String url, String errorInfo);
    }

    /**
     * Same streaming download as the first downlod, but the request also carries an STFlag header
     * with the given value and a fixed User-Agent header.
     */
    public void downloadOEMServerList(final String url, final File saveDir, boolean isJson, String header_STFlag, final OnDownloadListener onDownloadListener) {
        if(okHttpClient == null){
            onDownloadListener.onFailed(url, "okHttpClient is null;");
        }else{
            if(url == null){
                onDownloadListener.onFailed(url, "链接为空对象");
            }else {
                if(url.isEmpty()){
                    onDownloadListener.onFailed(url, "链接为空字符串");
                }else {
                    try {
                        Tools.log("url = " + url + " header = " + header_STFlag);
                        final Request request = new Request.Builder()
                                .url(url)
                                .header("STFlag", header_STFlag)
                                .header("User-Agent", "Mozilla/4.0.0")
                                .build();

                        okHttpClient.newCall(request).enqueue(new Callback() {

                            @Override
                            public void onFailure(Call call, IOException e) {
                                Tools.log("download failure");
                                onDownloadListener.onFailed(url, e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {


                                try {
                                    if (response.code() == 200) {

                                        byte[] buf = new byte[2048];
                                        int len = 0;
                                        long sum = 0;
                                        final long total = response.body().contentLength();

                                        try (InputStream is = response.body().byteStream();
                                             FileOutputStream fos = new FileOutputStream(saveDir)) {
                                            while ((len = is.read(buf)) != -1) {
                                                fos.write(buf, 0, len);
                                                sum += len;
                                                onDownloadListener.onProcess(sum, total);
                                            }

                                            Tools.log("total = " + String.valueOf(total) + " sum = " + sum);
                                        }

                                        onDownloadListener.onSuccess(sum);
                                    } else {
                                        Tools.log("http status = " + response.code());
                                        onDownloadListener.onFailed(url, "Http状态码:" + response.code());
                                    }
                                }
                                catch (Exception e){
                                    Tools.log("download exception = " + url);
                                    Tools.printExceptionInfo(e);
                                    onDownloadListener.onFailed(url, e.getMessage());
                                } finally {
                                    response.close();
                                }
                            }

                        });
                    }
                    catch (Exception e){
                        Tools.log("download exception = " + url);
                        Tools.printExceptionInfo(e);
                        onDownloadListener.onFailed(url, e.getMessage());
                    }
                }
            }
        }
    }
}
