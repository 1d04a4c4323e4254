/*
 * Exercises the app's smaller pieces under Robolectric: the WeChat entry activity's broadcasts,
 * the BangcleDelegate callbacks, zip unpacking from a file or a stream, the page adapter, the
 * picture view, the custom toast, location lookup and design-to-screen sizing. Each test first
 * calls TestSupport.reset() and then builds a plain Activity to serve as context and content host.
 * Zip inputs are built during the test in a temporary folder that is cleared after each test. Some
 * tests set static fields directly; the mini-program flag is put back in a finally block so later
 * tests see its default.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bangcle.everisk.core.RiskStubAPI;
import com.bangcle.everisk.core.Type;
import com.hzyotoy.base.util.ScreenUtil;
import com.swiftfintech.pay.activity.UnifiedPay;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.zalvidor.shentu.sdk.bangcle.BangcleCallBack;
import com.zalvidor.shentu.sdk.bangcle.BangcleDelegate;
import com.zalvidor.shentu.ui.widget.PictureView;
import com.zalvidor.shentu.ui.widget.STPager;
import com.zalvidor.shentu.util.LocationUtil;
import com.zalvidor.shentu.util.ToastUtil;
import com.zalvidor.shentu.util.UIUtil;
import com.zalvidor.shentu.util.UnzipUtil;
import com.zalvidor.shentu.wxapi.WXEntryActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StandInsAndWidgetsTest {
    /**
     * Holds the zips built by the tests and the folders they unpack into, and is deleted after
     * each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Plain activity used as the Context for views, toasts and the location service, and as the
     * host for the pager.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Reset runs before the activity is built, so nothing the activity touches can reach an
        // instance left over from an earlier test.
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Launches WXEntryActivity with the given extras and returns the newest broadcast the app has
     * sent. The entry activity must have finished itself during setup. The last element is taken
     * because the application's broadcast list keeps earlier broadcasts when one test starts the
     * activity several times.
     */
    private Intent startWeChat(Intent extras) {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, extras).setup().get();
        assertTrue(entry.isFinishing());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void weChatAuthResponseIsBroadcastWithItsBundle() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code";
        resp.state = "login";
        android.os.Bundle bundle = new android.os.Bundle();
        // toBundle writes the response under the SDK's own keys, so the activity receives the
        // bundle just as a real auth callback would deliver it.
        resp.toBundle(bundle);
        Intent sent = startWeChat(new Intent().putExtras(bundle));
        assertEquals("com.zalvidor.shentu.wechat.auth", sent.getAction());
        assertEquals(activity.getPackageName(), sent.getPackage()); // for this app only
        assertEquals("auth-code", sent.getStringExtra(SendAuth.Resp.KEY_CODE));
        assertEquals("login", sent.getStringExtra(SendAuth.Resp.KEY_STATE));
    }

    @Test
    public void weChatShareResponseSaysWhetherItSucceeded() {
        // A success and a user cancel both go through the same share path; only the boolean extra
        // should differ.
        for (int errCode : new int[]{BaseResp.ErrCode.ERR_OK, BaseResp.ErrCode.ERR_USER_CANCEL}) {
            Intent sent = startWeChat(new Intent().putExtra(BaseResp.KEY_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                    .putExtra(BaseResp.KEY_ERR_CODE, errCode));
            assertEquals("com.zalvidor.shentu.wechat.share", sent.getAction());
            // The default given to getBooleanExtra is the opposite of the expected value, so the
            // assertion fails if the extra is missing: ERR_OK must give true and a cancel must
            // give false.
            assertEquals(errCode == BaseResp.ErrCode.ERR_OK, sent.getBooleanExtra("wechat_share", errCode != BaseResp.ErrCode.ERR_OK));
        }
    }

    @Test
    public void miniProgramPaymentFinishesAndSendsTheTag() {
        // With this static flag set, the entry activity must send UnifiedPay.ACTION_TAG even
        // though the extras are empty.
        com.swiftfintech.pay.MainApplication.MINI_PROGRAM_TAG = true;
        try {
            assertEquals(UnifiedPay.ACTION_TAG, startWeChat(new Intent()).getAction());
        } finally {
            com.swiftfintech.pay.MainApplication.MINI_PROGRAM_TAG = false;
        }
    }

    @Test
    public void bangcleRegistersItsCallbacksAndHeartbeatsReachTheEngineOnlyWithAGuid() throws Exception {
        // The map is cleared so that only registrations made by this init call are counted.
        RiskStubAPI.services.clear();
        BangcleDelegate.getInstance().init(activity);
        // Because both sides are compared as lists, init must register exactly one callback per
        // Type, and the keys must come out in Type.values() order.
        assertEquals(Arrays.asList(Type.values()), new ArrayList<>(RiskStubAPI.services.keySet()));

        // Behind the refused licence check: the SDK's callbacks are called here as the SDK would.
        BangcleCallBack callBack = new BangcleCallBack();
        // With no guid set, null data must not throw, which shows the message is not read at all.
        callBack.onResult(Type.GAME_PLUGIN, null); // no guid yet: the message is not even read

        // The engine library is loaded before a guid is set, because from then on the callbacks
        // pass the message on to the engine.
        System.load(new File("target/engine/libcocos2dcpp.so").getAbsolutePath());
        // setGuid must pass the value through to RiskStubAPI.guid, which the next line checks.
        BangcleDelegate.getInstance().setGuid(42);
        assertEquals(42, RiskStubAPI.guid);
        // Payload in the shape the callback reads: "msg" holds Base64 bytes (flag 0 is
        // Base64.DEFAULT) and "time" holds a number. Every Type receives the same payload.
        JSONObject data = new JSONObject().put("msg", android.util.Base64.encodeToString(new byte[]{1, 2, 3}, 0)).put("time", 7);
        for (Type type : Type.values()) {
            callBack.onResult(type, data);
        }
        // With a guid set, null data must throw NullPointerException. fail throws AssertionError,
        // which this catch does not take, so a callback that ignores its data still fails the
        // test.
        try {
            callBack.onResult(Type.SPEED, null);
            fail("with a guid the message is read");
        } catch (NullPointerException expected) {
        }
    }

    /**
     * Writes a zip with one entry holding the UTF-8 text. try-with-resources closes the stream,
     * which writes the zip's central directory; left open, the file would be incomplete.
     */
    private File zip(String name, String entry, String content) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(content.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    @Test
    public void unzipsAFileIntoItsOwnFolderOrInPlace() throws Exception {
        File out = tmp.newFolder("out");
        // With the last argument true, the archive is unpacked into a folder named after it:
        // ui.zip with entry a/b.txt lands at out/ui/a/b.txt.
        assertTrue(UnzipUtil.unZip(zip("ui.zip", "a/b.txt", "ui").getPath(), out.getPath(), true));
        assertEquals("ui", new String(Files.readAllBytes(new File(out, "ui/a/b.txt").toPath())));
        // With false, entries land directly in the target, so c.txt ends up as out/c.txt.
        assertTrue(UnzipUtil.unZip(zip("resource2.zip", "c.txt", "r").getPath(), out.getPath(), false));
        assertTrue(new File(out, "c.txt").exists());
        // A missing archive returns false rather than throwing.
        assertFalse(UnzipUtil.unZip(new File(tmp.getRoot(), "missing.zip").getPath(), out.getPath(), false));
    }

    @Test
    public void unzipsAStreamAndTellsTheHandler() throws Exception {
        File out = new File(tmp.getRoot(), "stream");
        // One-element array so that the anonymous handler can hand the message back to the test.
        final Message[] done = new Message[1];
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the looper recycles the original once
                // handleMessage returns.
                done[0] = Message.obtain(msg);
            }
        };
        byte[] bytes = Files.readAllBytes(zip("s.zip", "d/e.txt", "stream").toPath());
        // The stream overload returns true before the handler hears anything. The result arrives
        // later through the main looper, so the test waits for it: what 1 with the archive name as
        // obj means success.
        assertTrue(UnzipUtil.unZip(new ByteArrayInputStream(bytes), out.getPath(), "s.zip", handler));
        TestSupport.waitFor("unzip message", () -> done[0] != null);
        assertEquals(1, done[0].what);
        assertEquals("s.zip", done[0].obj);
        assertTrue(new File(out, "d/e.txt").exists());

        done[0] = null; // a cut-off stream fails, and the handler is told
        // The first 40 bytes keep the zip's start but cut the entry short. The call still returns
        // true, and the failure shows only as a what of 0.
        assertTrue(UnzipUtil.unZip(new ByteArrayInputStream(Arrays.copyOf(bytes, 40)), out.getPath(), "s.zip", handler));
        TestSupport.waitFor("unzip failure message", () -> done[0] != null);
        assertEquals(0, done[0].what);
    }

    @Test
    public void pagerShowsItsViewsInAViewPager() {
        List<View> views = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            views.add(new TextView(activity));
        }
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        // Adapter over the three views; page i is views.get(i).
        STPager adapter = new STPager(views);
        pager.setAdapter(adapter);
        // Moving to the last page and then idling the looper lets the pager instantiate that page,
        // which adds its view to the pager.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, adapter.getCount());
        assertSame(pager, views.get(2).getParent());
        // destroyItem must detach the view from the container, so afterwards it has no parent.
        adapter.destroyItem(pager, 2, views.get(2));
        assertEquals(null, views.get(2).getParent());
    }

    @Test
    public void pictureViewDrawsItsPicture() {
        PictureView view = new PictureView(activity, R.drawable.image55);
        List<Bitmap> drawn = new ArrayList<>();
        // This canvas subclass records every bitmap drawn through the four-argument drawBitmap. It
        // also checks that each one is stretched to the full screen width in pixels.
        view.draw(new Canvas(Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap);
                assertEquals(activity.getResources().getDisplayMetrics().widthPixels, dst.width(), 0);
            }
        });
        // One draw call must draw the picture exactly once.
        assertEquals(1, drawn.size());
        assertEquals(502, drawn.get(0).getWidth()); // image55, decoded
        // Releases the decoded bitmap once the checks are done.
        view.deleteBitmap();
    }

    @Test
    public void toastShowsItsMessage() {
        // The setters chain and show() returns an object that gives the shown Toast, so the color
        // set before showing is visible on that toast's TextMessage view.
        TextView red = new ToastUtil(activity).setMessageColor(0xFFFF0000).show().getToast().getView().findViewById(R.id.TextMessage);
        assertEquals(0xFFFF0000, red.getCurrentTextColor());
        ToastUtil toast = new ToastUtil(activity);
        toast.setMessage("请先选择一个游戏版本");
        toast.show();
        // The TextView taken from this toast is kept, and the Long call below is checked against
        // this same view.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.TextMessage);
        assertEquals("请先选择一个游戏版本", text.getText().toString());
        // Long sets the message and a long duration. Since the assertion reads the TextView
        // fetched above, the second show must reuse that view rather than build a new one.
        toast.Long("网络连接失败").show();
        assertEquals("网络连接失败", text.getText().toString());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void locationIsTheLastKnownOneOrTheNextUpdate() {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled, and its last known fix is set next.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30.25);
        location.setLongitude(120.17);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        // When a last known fix exists, getLocation returns it directly.
        assertEquals(30.25, LocationUtil.getInstance(activity).getLocation().getLatitude(), 1e-9);

        // none known yet: the next update is kept
        LocationUtil.getInstance(activity).removeLocationUpdatesListener();
        // With no last fix, getLocation returns null and must register exactly one listener for
        // updates.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertNull(LocationUtil.getInstance(activity).getLocation());
        assertEquals(1, shadowOf(manager).getLocationUpdateListeners().size());
        // The simulated fix is delivered through the main looper, hence the idle. After it,
        // getLocation returns the kept update rather than null.
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(120.17, LocationUtil.getInstance(activity).getLocation().getLongitude(), 1e-9);
        // Removing the listener must leave the manager with none registered.
        LocationUtil.getInstance(activity).removeLocationUpdatesListener();
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sizesScaleFromTheDesignToTheScreen() {
        // At 2560x1440, every expected size below is double its design value: 100x50 becomes
        // 200x100 and 640x360 becomes 1280x720.
        ScreenUtil.sRealPixelWidth = 2560;
        ScreenUtil.sRealPixelHeight = 1440;
        RelativeLayout parent = new RelativeLayout(activity);
        TextView tv = new TextView(activity);
        // The view is added to a parent so that getLayoutParams() is not null when the assertions
        // read it.
        parent.addView(tv);
        UIUtil.setVisibleSize(tv, 100, 50);
        assertEquals(200, tv.getLayoutParams().width);
        assertEquals(100, tv.getLayoutParams().height);
        UIUtil.setVisibleWidth(tv, 640);
        UIUtil.setVisibleHeight(tv, 360);
        assertEquals(1280, tv.getLayoutParams().width);
        assertEquals(720, tv.getLayoutParams().height);
        // Text size scales by the same factor, so 24 becomes 48 pixels.
        UIUtil.setTextSize(tv, 24);
        assertEquals(48f, tv.getTextSize(), 0.01f);
    }
}
