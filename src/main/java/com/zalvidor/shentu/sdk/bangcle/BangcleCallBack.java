/*
 * Receives reports from the Bangcle Everisk SDK and forwards them to the platform layer. For four
 * report types it decodes the Base64 payload in the JSON argument and passes it, with its length
 * and a time seed, to PlatformSDK.onBancleHeartBeat. Forwarding only happens once BangcleDelegate
 * holds a nonzero GUID, so earlier reports are only logged. A hex helper for byte arrays is also
 * offered.
 */
package com.zalvidor.shentu.sdk.bangcle;

import android.util.Base64;

import com.bangcle.everisk.core.CallBack;
import com.bangcle.everisk.core.Type;
import com.zalvidor.shentu.PlatformSDK;
import com.zalvidor.shentu.util.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BangcleCallBack implements CallBack {

    /**
     * Logs the type with a local timestamp on every call, then casts arg to JSONObject; an
     * argument of any other class throws ClassCastException before the switch.
     */
    @Override
    public void onResult(Type type, Object arg) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String resultTime = df.format(new Date());
        Tools.log("BangcleCallBack type = " + type + " time = " + resultTime);
        JSONObject data = (JSONObject) arg;
        // The four cases run the same code and differ only in the log prefix; any other Type is
        // ignored.
        switch (type) {
            case GAME_PLUGIN:
                try {
                    // guid stays 0 until BangcleDelegate.setGuid receives a nonzero value, so
                    // earlier reports are dropped.
                    if(BangcleDelegate.getInstance().guid != 0) {
                        // getString throws JSONException when "msg" is missing, and the catch
                        // below only prints it, so nothing is forwarded; optInt gives 0 when
                        // "time" is absent.
                        String msg = data.getString("msg");
                        byte[] buf = Base64.decode(msg, Base64.DEFAULT);
                        int seed = data.optInt("time");
                        Tools.log("GAME_PLUGIN seed = " + seed + " msg size = " + msg.length() + " buf size =" + buf.length);
                        // The length passed is the decoded byte count, not the Base64 text length
                        // logged above.
                        PlatformSDK.onBancleHeartBeat(seed,buf.length,buf);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SPEED:
                try {
                    if(BangcleDelegate.getInstance().guid != 0) {
                        String msg = data.getString("msg");
                        byte[] buf = Base64.decode(msg, Base64.DEFAULT);
                        int seed = data.optInt("time");
                        Tools.log("SPEED seed = " + seed + " msg size = " + msg.length() + " buf size =" + buf.length);
                        PlatformSDK.onBancleHeartBeat(seed,buf.length,buf);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case MODIFY:
                try {
                    if(BangcleDelegate.getInstance().guid != 0) {
                        String msg = data.getString("msg");
                        byte[] buf = Base64.decode(msg, Base64.DEFAULT);
                        int seed = data.optInt("time");
                        Tools.log("MODIFY seed = " + seed + " msg size = " + msg.length() + " buf size =" + buf.length);
                        PlatformSDK.onBancleHeartBeat(seed,buf.length,buf);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case EMULATOR:
                try {
                    if(BangcleDelegate.getInstance().guid != 0) {
                        String msg = data.getString("msg");
                        byte[] buf = Base64.decode(msg, Base64.DEFAULT);
                        int seed = data.optInt("time");
                        Tools.log("EMULATOR seed = " + seed + " msg size = " + msg.length() + " buf size =" + buf.length);
                        PlatformSDK.onBancleHeartBeat(seed,buf.length,buf);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Returns null for null or empty input, otherwise two lowercase hex digits per byte; for
     * example, {0x0A, (byte)0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        String stmp = null;
        if (src != null && src.length > 0) {
            StringBuilder stringBuilder = new StringBuilder("");
            for (int i = 0; i < src.length; i++) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
                // yields "ff" rather than "ffffffff".
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                // 每个字节由两个字符表示，位数不够，高位补0
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            stmp = stringBuilder.toString();
        }
        return stmp;
    }

}
