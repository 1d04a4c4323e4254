/*
 * Sends usage and error reports to fixed tracking endpoints. The two report methods build the same
 * JSON body from device, OS and time data plus per-call fields. They sign a fixed subset of those
 * fields with MD5 and post the body as JSON through the OkHttpUtil singleton.
 * uploadMultiPromoterID sends a single GET to a fixed URL. Outcomes are only logged, and no method
 * returns a result to its caller.
 */
package com.zalvidor.shentu.manager;

import android.os.Build;

import com.zalvidor.shentu.MainApplication;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.util.MD5Util;
import com.zalvidor.shentu.util.OkHttpUtil;
import com.zalvidor.shentu.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class TrackingManager {
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static TrackingManager instance = null;

    private TrackingManager() {
    }

    public static TrackingManager getInstance() {
        if (instance == null)
            instance = new TrackingManager();
        return instance;
    }

    /**
     * 上传SDK 启动次数
     */
    public void uploadMultiAppStart() {
        // Reports with type "2" and sub_type "1"; user, agent, group, error stack and info are the
        // literal string "NULL", and area id is "0".
        String url = "https://tracking.example/godrabbit/api/startoverCount.php";

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
        // hwid holds the current time formatted as year-month-day hour:minute:second, and it also
        // enters the signature, so each call signs a different string.
        String hwid=formatter.format(curDate);
        String device = Build.BRAND + Build.MODEL;
        String device_type = "移动";
        String os = "Android" + " " + Build.VERSION.RELEASE;
        String user_name = "NULL";
        String agent = "NULL";
        String group = "NULL";
        String area_id = "0";
        String type = "2"; //发送类型
        String sub_type = "1"; //发送时期
        String version_num = String.valueOf(AppInfo.getInstance().getClientVersion());//SDK版本
        String error_stack = "NULL";
        String info = "NULL";
        String game_type = "神途";
        //特征码
        String unique_code = MainApplication.getInstance().getIMEI();

        //签名
        String tempStr = "agent=" + agent + "&area_id=" + area_id + "&device=" + device + "&hwid=" +
                hwid + "&info=" + info + "&group=" + group + "&os=" + os + "&sub_type=" + sub_type +
                "&type=" + type + "&game_type=" + game_type;
        // The sign is the MD5 of agent, area_id, device, hwid, info, group, os, sub_type, type and
        // game_type, joined in this fixed order as key=value pairs with &. device_type, user_name,
        // version_num, error_stack and unique_code are sent but not signed, and changing the order
        // or any signed value changes the sign.
        String sign = MD5Util.getStrMD5(tempStr);
        // Any exception thrown while building or posting the body is logged here and not rethrown.
        try {
            JSONObject body = new JSONObject();
            body.put("hwid", hwid);
            body.put("device", device);
            body.put("device_type", device_type);
            body.put("os", os);
            body.put("user_name", user_name);
            body.put("agent", agent);
            body.put("group", group);
            body.put("area_id", area_id);
            body.put("type", type);
            body.put("sub_type", sub_type);
            body.put("version_num", version_num);
            body.put("error_stack", error_stack);
            body.put("info", info);
            body.put("game_type", game_type);
            body.put("sign", sign);
            body.put("unique_code", unique_code);
            Tools.log("json = " + body.toString());
            OkHttpUtil.getInstance().postJson(url, body.toString());
        } catch (Exception exception) {
            Tools.printExceptionInfo(exception);
        }
    }

    /**
     * Uses the same body and signature scheme as uploadMultiAppStart, but with type "3" and
     * caller-supplied sub_type, agent, group, area_id, info and error_stack; error_stack is sent
     * but is not part of the signed string. version_num comes from getVersionName rather than
     * getClientVersion.
     */
    public void uploadDownloadErrorInfo(String sub_type, String agent, String group, String area_id, String info, String error_stack) {
        String url = "https://tracking.example/godrabbit/api/startoverCount.php";

        // Unlike the start report, this formatter is built without an explicit Locale, so it uses
        // the default locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis()); //获取当前时间
        String hwid=formatter.format(curDate);
        String device = Build.BRAND + Build.MODEL;
        String device_type = "移动";
        String os = "Android" + " " + Build.VERSION.RELEASE;
        String user_name = "NULL";
        String type = "3"; //发送类型
        String version_num = AppInfo.getInstance().getVersionName();//SDK版本
        String game_type = "神途";
        //特征码
        String unique_code = MainApplication.getInstance().getIMEI();

        //签名
        String tempStr = "agent=" + agent + "&area_id=" + area_id + "&device=" + device + "&hwid=" +
                hwid + "&info=" + info + "&group=" + group + "&os=" + os + "&sub_type=" + sub_type +
                "&type=" + type + "&game_type=" + game_type;
        String sign = MD5Util.getStrMD5(tempStr);
        try {
            JSONObject body = new JSONObject();
            body.put("hwid", hwid);
            body.put("device", device);
            body.put("device_type", device_type);
            body.put("os", os);
            body.put("user_name", user_name);
            body.put("agent", agent);
            body.put("group", group);
            body.put("area_id", area_id);
            body.put("type", type);
            body.put("sub_type", sub_type);
            body.put("version_num", version_num);
            body.put("error_stack", error_stack);
            body.put("info", info);
            body.put("game_type", game_type);
            body.put("sign", sign);
            body.put("unique_code", unique_code);
            Tools.log("json = " + body.toString());
            OkHttpUtil.getInstance().postJson(url, body.toString());
        } catch (Exception exception) {
            Tools.printExceptionInfo(exception);
        }
    }

    /**
     * Sends a GET to a fixed statistics URL. The callbacks only log success or the failure text,
     * and progress reported to onProcess is ignored.
     */
    public void uploadMultiPromoterID() {
        String url = "https://stat.example/browsecount.do?tid=14856&subname=stwanneng&referer=android";
        OkHttpUtil.getInstance().get(url, new OkHttpUtil.OnOkHttpListener() {
            @Override
            public void onSuccess(long totalSize, String content) {
                Tools.log("uploadMultiPromoterID success");
            }

            @Override
            public void onProcess(long alreadySize, long totalSize) {
            }

            @Override
            public void onFailed(String url, String failInfo) {
                Tools.log("uploadMultiPromoterID failure = " + failInfo);
            }
        });
    }
}
