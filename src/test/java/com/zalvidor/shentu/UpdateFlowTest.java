/*
 * Drives MainActivity end to end against a local UpdateServer that serves a per-test copy of the
 * www files. It then checks what the app wrote under its writable path, which request paths the
 * server logged, and which dialogs appeared. start() resets process state but keeps the files, so
 * a second start acts as a relaunch; the server's request and report lists keep growing until a
 * new server replaces it. Helpers follow the screens in order: agent group, agent, server-list
 * fragment, edition and server, start button, then waitForGame or waitForAlert. Each update or
 * failure case is set up by editing served files, or by stopping and restarting the server.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.fragment.STAgentListStyleFragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle5Fragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle6Fragment;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    /**
     * Server path of the engine library; counting requests for it shows whether a start downloaded
     * the engine.
     */
    private static final String ENGINE = "/so/armeabi-v7a/libcocos2dcpp.so";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private File www;
    private MainActivity activity;
    private String dir;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        www = TestSupport.copyWww(tmp.newFolder("www"));
        server = TestSupport.startServer(www);
        // Taken before any activity starts; every file check below is made under this path.
        dir = MainApplication.getInstance().getWritablePath();
    }

    @After
    public void tearDown() {
        // Stops whichever server the test started last, since several tests replace it partway
        // through.
        server.stop();
    }

    /** A start of the app as from the launcher: fresh process state, same files. */
    private void start() throws Exception {
        // Reset before each start, so singletons and GlobalStatus begin empty while the files
        // written earlier in the test remain.
        TestSupport.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void startToAgents() throws Exception {
        start();
        // A start counts as done once the agent list fragment fills the container.
        waitFor("agent list", () -> fragment() instanceof STAgentListStyleFragment);
    }

    private Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.FragmentContainer);
    }

    private int count(String path) {
        int n = 0;
        // Iterates over a copy, because the server may log requests from its own threads
        // meanwhile. Only exact path matches are counted.
        for (String request : new ArrayList<>(server.requests)) {
            n += request.equals(path) ? 1 : 0;
        }
        return n;
    }

    private void write(String path, String content) throws Exception {
        Files.write(new File(www, path).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void click(AdapterView<?> list, int position) {
        // Clicks using a view built by the adapter, passing the position as the id too, then idles
        // so any work the click posts has run.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView page() {
        ViewPager pager = activity.findViewById(R.id.VpServerGroupList);
        // The pager's first child holds the grid of the page shown first.
        return pager.getChildAt(0).findViewById(R.id.GvServerGroup);
    }

    /** Agent of the group, its screen, then the edition and server at these places. */
    private void chooseServer(int agentGroup, Class<?> screen, int edition, int server) throws Exception {
        // The agent group is picked in the center list and its first agent in the right list.
        click((ListView) activity.findViewById(R.id.ListViewCenter), agentGroup);
        click((ListView) activity.findViewById(R.id.ListViewRight), 0);
        waitFor("server list screen", () -> screen.isInstance(fragment()));
        // The user protocol is accepted before the edition and server are picked.
        SharedPreference.getInstance().setAcceptUserProtocol(activity, true);
        click(page(), edition);
        // A negative server skips the server click and leaves the choice to the test.
        if (server >= 0) {
            click(page(), server);
        }
    }

    private void startGame() {
        activity.findViewById(R.id.BtnStartGame).performClick();
    }

    private void waitForGame() throws Exception {
        // Waits for the download manager's FINISH step, then idles once more so UI work posted at
        // the finish has run.
        waitFor("the game", () -> DownloadManager.getInstance().getDownloadStep() == Constants.DownloadStep.FINISH);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private CustomAlertDialog waitForAlert() throws Exception {
        // Waits until the newest dialog is a CustomAlertDialog that is showing, so an earlier
        // alert that is closed does not count.
        waitFor("alert", () -> ShadowDialog.getLatestDialog() instanceof CustomAlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (CustomAlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String content(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.TvContent)).getText().toString();
    }

    @Test
    public void startDownloadsTheEngineOnceAndShowsTheAgents() throws Exception {
        startToAgents();
        ListView agents = activity.findViewById(R.id.ListViewRight);
        // The served list gives exactly one agent.
        assertEquals(1, agents.getAdapter().getCount());
        assertEquals("Nav v1.0.3", ((TextView) activity.findViewById(R.id.LabelSoVersion)).getText().toString());
        File engine = new File(dir + "/so/armeabi-v7a/libcocos2dcpp.so");
        String md5 = MD5Util.getFileMD5(new File("target/engine/libcocos2dcpp.so"));
        assertEquals(md5, MD5Util.getFileMD5(engine));
        assertEquals(md5, SharedPreference.getInstance().getSoMD5(activity));
        assertEquals(String.valueOf(engine.length()), SharedPreference.getInstance().getSoSize(activity));
        assertEquals("3", SharedPreference.getInstance().getSoVersion(activity));
        // The first mirror is tried once and fails, and the engine then comes from ENGINE with one
        // request.
        assertEquals(1, count("/mirror-down/armeabi-v7a/libcocos2dcpp.so")); // the first mirror is down
        assertEquals(1, count(ENGINE));
        // The start must send one tracking report and one browse-count request, and that report
        // must carry type 2.
        waitFor("start reports", () -> server.trackingReports.size() == 1 && count("/browsecount.do") == 1);
        assertTrue(server.trackingReports.get(0).contains("\"type\":\"2\""));

        // On relaunch, the engine on disk matches the stored MD5, so it is not fetched again and
        // the ENGINE count stays 1.
        startToAgents();
        assertEquals(1, count(ENGINE));
    }

    @Test
    public void newerClientDownloadsAndInstallsTheApk() throws Exception {
        // Client version 2 with an apk URL makes the start download and install the apk.
        write("client/ClientVersion.xml", "<client verCode=\"2\" apkUrl=\"http://update.example/client/shentu.apk\" />");
        start();
        // The install shows as an ACTION_VIEW activity start with the apk MIME type, pointing at
        // the downloaded file.
        waitFor("install", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(read(new File(www, "client/shentu.apk")), read(apk));
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadApkDialog));
        // The engine is never requested when the client update runs.
        assertEquals(0, count(ENGINE));
    }

    @Test
    public void startGameDownloadsResourcesSavesListsAndEntersTheGame() throws Exception {
        startToAgents();
        // Group 0 leads to the Style5 screen, and the first edition and server are chosen; the
        // files below show this is server 101.
        chooseServer(0, STServerListStyle5Fragment.class, 0, 0);
        startGame();
        waitForGame();
        String res = dir + "/res/resource2";
        // ui.zip is unpacked under res/resource2/ui, while tex.zip stays a file. The list on the
        // next line records each zip and is printed if the check fails.
        assertEquals("ui=launcher-ui-1\n", read(new File(res + "/ui/ui.txt")));
        assertEquals("grid=64\n", read(new File(res + "/config/game.ini")));
        assertTrue(new File(res + "/tex.zip").isFile()); // kept zipped
        assertEquals("server=101\n", read(new File(dir + "/res/extra/101/extra101/server.txt")));
        String list = read(new File(res + "/filelist.txt"));
        assertTrue(list, list.contains("/ui.zip,") && list.contains("/tex.zip,") && list.contains("/resource2.zip,"));
        assertTrue(read(new File(dir + "/res/extra/101/filelist.txt")).contains("/extra101.zip,"));
        assertTrue(read(new File(dir + "/ServerList.xml")).contains("火龙一区|127.0.0.1|7000|101"));
        assertTrue(read(new File(dir + "/GameStartSetting.xml")).contains("GridWidth=\"64\""));
        assertEquals("101", RecentLoginServerList.getInstance().getArrayList().get(0).get("ServerID"));
        // The progress dialog is the one holding TvProcess1; it must end at 100% and be dismissed.
        Dialog progress = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.TvProcess1) != null).findFirst().get();
        assertEquals("100%", ((TextView) progress.findViewById(R.id.TvProcess1)).getText().toString());
        assertFalse(progress.isShowing());
        PlatformSDK.onBancleHeartBeat(1, 0, new byte[0]); // the engine is loaded

        // a new ui only: the next start downloads just that
        server.stop();
        // The file is changed while the server is down. The new server has a fresh request log, so
        // the counts below cover only the second start: ui.zip once, and the unchanged tex.zip and
        // extra101.zip not at all.
        write("res/resource2/ui/ui.txt", "ui=launcher-ui-2\n");
        server = TestSupport.startServer(www);
        startToAgents();
        // The first run saved this agent as the most recent login.
        assertEquals("1001", RecentLoginAgentList.getInstance().getArrayList().get(0).getID()); // 神途火龙
        chooseServer(0, STServerListStyle5Fragment.class, 0, 0);
        startGame();
        waitForGame();
        assertEquals("ui=launcher-ui-2\n", read(new File(res + "/ui/ui.txt")));
        assertEquals(1, count("/res/resource2/ui.zip"));
        assertEquals(0, count("/res/resource2/tex.zip"));
        assertEquals(0, count("/extra/101/extra101.zip"));
    }

    @Test
    public void resourceListedInASubfolderIsKeptInThatSubfolder() throws Exception {
        server.stop();
        // The subfolder and its zip are created while the server is stopped, before it restarts on
        // them.
        new File(www, "extra/101/maps").mkdirs();
        write("extra/101/maps/map45.zip", "map45\n");
        // Line format: path, size (6, the bytes in "map45\n"), the file's MD5 and a final 0, ended
        // by CRLF.
        write("extra/101/filelist.txt", "/maps/map45.zip,6," + MD5Util.getFileMD5(new File(www, "extra/101/maps/map45.zip")) + ",0\r\n");
        server = TestSupport.startServer(www);
        startToAgents();
        chooseServer(0, STServerListStyle5Fragment.class, 0, 0);
        startGame();
        waitForGame();
        // The download keeps the maps subfolder under res/extra/101.
        assertEquals("map45\n", read(new File(dir + "/res/extra/101/maps/map45.zip")));
    }

    @Test
    public void mergedServerDownloadsForTheServerItWasMergedInto() throws Exception {
        startToAgents();
        // Group 1 leads to the Style6 screen; only the edition is clicked.
        chooseServer(1, STServerListStyle6Fragment.class, 0, -1);
        GlobalStatus.sServerID = 105; // chosen before it was merged
        startGame();
        waitForGame();
        // One gameserverapi request turns 105 into 102. Downloads and ServerList.xml then use 102.
        assertEquals(1, count("/gameserverapi.do"));
        assertEquals(102, GlobalStatus.sServerID);
        assertTrue(new File(dir + "/res/extra/102/extra102/server.txt").exists());
        assertTrue(read(new File(dir + "/ServerList.xml")).contains("key=\"m_AreaID\" value=\"102\""));
    }

    @Test
    public void testServerAlsoUpdatesTheTestEngine() throws Exception {
        startToAgents();
        chooseServer(0, STServerListStyle5Fragment.class, 0, -1);
        // Five touch-downs at (10, 10) on the server list screen, then an idle. After this, the
        // third place in the grid selects server 109.
        for (int i = 0; i < 5; i++) {
            long now = SystemClock.uptimeMillis();
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        click(page(), 2);
        assertEquals(109, GlobalStatus.sServerID);
        startGame();
        waitForGame();
        // Server 109 also checks and downloads the engine under /testso. The copy is stored under
        // testSo and the test engine version is saved as 1.
        assertEquals(1, count("/testso/SoVerion.xml"));
        assertEquals(1, count("/testso/armeabi-v7a/libcocos2dcpp.so"));
        assertEquals(MD5Util.getFileMD5(new File("target/engine/libcocos2dcpp.so")),
                MD5Util.getFileMD5(new File(dir + "/testSo/armeabi-v7a/libcocos2dcpp.so")));
        assertEquals("1", SharedPreference.getInstance().getTestSoVersion(activity));
    }

    @Test
    public void downloadErrorsAlertRetryAndAreReported() throws Exception {
        startToAgents();
        chooseServer(0, STServerListStyle5Fragment.class, 0, 0);

        // the server is down: OK retries, and succeeds once it is back
        server.stop();
        // The start runs with the server stopped, so the resource list download fails and an alert
        // appears.
        startGame();
        CustomAlertDialog alert = waitForAlert();
        assertTrue(content(alert), content(alert).startsWith("基础资源配置文件下载失败"));
        // The server is restarted before OK is pressed, so the retry reaches it. Its fresh log
        // makes the list count exactly 1.
        server = TestSupport.startServer(www);
        alert.findViewById(R.id.BtnOk).performClick();
        waitFor("official list", () -> count("/res/resource2/filelist.txt") == 1);

        // a file changed after its list was made: MD5 check fails
        write("res/resource2/tex/tex.txt", "tex-9\n");
        alert = waitForAlert();
        assertTrue(content(alert), content(alert).startsWith("基础资源校验失败"));
        // The original content is restored so the next failure comes only from the missing file.
        write("res/resource2/tex/tex.txt", "tex-1\n");

        // a missing file
        new File(www, "extra/101/extra101/server.txt").delete();
        new File(www, "extra/101/extra101").delete();
        // OK retries, and the retry now requests extra101.zip.
        alert.findViewById(R.id.BtnOk).performClick();
        waitFor("extra file request", () -> count("/extra/101/extra101.zip") == 1);
        alert = waitForAlert();
        assertTrue(content(alert), content(alert).startsWith("区服资源下载失败"));
        // Each failure message is reported once, and one report must carry type 3 with area 101.
        waitFor("reports", () -> server.trackingReports.stream().filter(r -> r.contains("区服资源下载失败")).count() == 1);
        assertTrue(server.trackingReports.stream().anyMatch(r -> r.contains("\"type\":\"3\"") && r.contains("\"area_id\":\"101\"")));
    }

    @Test
    public void engineMirrorsAllDownKeepsTheLastGoodEngine() throws Exception {
        startToAgents();
        // Raises the engine to version 4 and lists two mirror URLs. The relaunch below then raises
        // the alert offering the last game content.
        write("so/so.properties", "version=4\nname=1.0.4\nurl=http://update.example/down1/;http://update.example/down2/\n");
        start();
        CustomAlertDialog alert = waitForAlert();
        assertTrue(content(alert).contains("使用上次的游戏内容"));
        alert.findViewById(R.id.BtnOk).performClick();
        waitFor("agent list", () -> fragment() instanceof STAgentListStyleFragment);
        // The download gets as far as the second mirror, which is requested once.
        assertEquals(1, count("/down2/armeabi-v7a/libcocos2dcpp.so"));

        // With the kept engine deleted, the relaunch has nothing to fall back on and shows the
        // download-failed alert. At least one tracking report must have been sent.
        new File(dir + "/so/armeabi-v7a/libcocos2dcpp.so").delete();
        start();
        alert = waitForAlert();
        assertTrue(content(alert), content(alert).startsWith("游戏内容下载失败"));
        List<String> reports = new ArrayList<>(server.trackingReports);
        assertFalse(reports.isEmpty());
    }
}
