/*
 * Robolectric tests that drive MainActivity through its agent list, the server list screens in
 * their several styles, and its dialogs, against a local UpdateServer that serves a temporary copy
 * of the www stub tree. setUp resets shared state, starts the server and the activity, and waits
 * for the agent list screen. Each test then posts ChangeFragmentEvent or clicks views. It idles
 * the main looper so the work that was posted runs, and then asserts on the fragment in the
 * container, on view text, on GlobalStatus and on singletons such as OEMServerList,
 * RecentLoginServerList and DownloadManager. These singletons outlive a single test, so they are
 * reset before the next one.
 */
package com.zalvidor.shentu;

import static com.zalvidor.shentu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AppInfo;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.eventbus.ChangeFragmentEvent;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.manager.DialogManager;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;
import com.zalvidor.shentu.ui.dialog.CustomAlertDialog;
import com.zalvidor.shentu.ui.dialog.DownloadApkDialog;
import com.zalvidor.shentu.ui.dialog.DownloadDialog;
import com.zalvidor.shentu.ui.dialog.LoadingDialog;
import com.zalvidor.shentu.ui.dialog.UserProtocolDialog;
import com.zalvidor.shentu.ui.fragment.STAgentListStyleFragment;
import com.zalvidor.shentu.ui.fragment.STServerListMultiFragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle1Fragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle2Fragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle3Fragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle5Fragment;
import com.zalvidor.shentu.ui.fragment.STServerListStyle6Fragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Holds the copied www tree and the OEM files that writeOem generates, so each test gets fresh
     * files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Records the request paths it receives in requests, which count() and the merged-server test
     * read; it is stopped after each test.
     */
    private UpdateServer server;
    /**
     * Kept so a test can replay lifecycle steps on the same activity, as the agent list test does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The server is started before the activity is built, so anything the activity requests
        // while starting up can be answered.
        server = TestSupport.startServer(TestSupport.copyWww(tmp.newFolder("www")));
        // setup() runs create, start and resume, but the agent list screen may appear later, so
        // the wait below polls for it instead of asserting at once.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor("agent list", () -> fragment() instanceof STAgentListStyleFragment);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns whatever fragment occupies FragmentContainer, or null once a NO layout has emptied
     * it; the tests compare its class.
     */
    private Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.FragmentContainer);
    }

    /**
     * The generic return lets a caller assign the result to the View subtype it expects without a
     * cast; a wrong type fails with ClassCastException at that assignment.
     */
    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        // The id must name a TextView or a subclass of it, otherwise the cast throws.
        return ((TextView) view(id)).getText().toString();
    }

    private static void click(AdapterView<?> list, int position) {
        // Inflates a fresh row with no recycled view and passes the position as both position and
        // id, as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the handlers the click posted, such as fragment swaps and adapter refreshes,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(AdapterView<?> list, int position) {
        // The row layout must contain TextTitle; the row is inflated afresh, so this shows the
        // adapter's data and not whatever is currently on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.TextTitle)).getText().toString();
    }

    private Dialog latestDialog() {
        // This is the most recently shown dialog, and it may already be dismissed, so callers
        // check isShowing where that matters.
        return ShadowDialog.getLatestDialog();
    }

    /** The agent list's groups: 0 火爆开区 (1001), 1 即将开区 (1002), ... */
    private void chooseAgent(int group, Class<?> screen) throws Exception {
        // Clicking a group fills ListViewRight with that group's agents; the first agent is then
        // picked. For example, chooseAgent(0, STServerListStyle5Fragment.class) ends only when the
        // style 5 screen is in the container.
        click((ListView) view(R.id.ListViewCenter), group);
        click((ListView) view(R.id.ListViewRight), 0);
        waitFor("server list screen", () -> screen.isInstance(fragment()));
    }

    /**
     * The ViewPager keeps several pages as children in no fixed order, so the wanted page is found
     * by its left edge. Page index starts at index times the pager width, so with a width of 480,
     * page 1 sits at 480.
     */
    private GridView page(int index) {
        ViewPager pager = view(R.id.VpServerGroupList);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView gv = pager.getChildAt(i).findViewById(R.id.GvServerGroup);
            if (gv != null && pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
                return gv;
            }
        }
        // Used when no child has the expected offset; it falls back to the first child's grid.
        return pager.getChildAt(0).findViewById(R.id.GvServerGroup);
    }

    private int indicators() {
        // One child per edition page in these tests: 17 editions at 12 per page give 2.
        return ((LinearLayout) view(R.id.RLInnerIndicators)).getChildCount();
    }

    private void acceptProtocol() {
        // Writes the acceptance straight to preferences, skipping the dialog, so start-game checks
        // get past the protocol step.
        SharedPreference.getInstance().setAcceptUserProtocol(activity, true);
    }

    @Test
    public void eachLayoutTypeShowsItsScreenAndNoRemovesIt() throws Exception {
        // Parsed first so that each server list screen has editions and servers to build from.
        OEMServerList.getInstance().parse(new File("stubs/server/www/oem/1001.xml"));
        // Pairs each LayoutType with the fragment class it should show; SINGLE_SELECT_SERVER4 maps
        // to the same class as SINGLE_SELECT_SERVER.
        Object[][] cases = {{Constants.LayoutType.MULTI_SERVER_LIST, STServerListMultiFragment.class},
                {Constants.LayoutType.SINGLE_SELECT_SERVER, STServerListStyle1Fragment.class},
                {Constants.LayoutType.SINGLE_SELECT_SERVER2, STServerListStyle2Fragment.class},
                {Constants.LayoutType.SINGLE_SELECT_SERVER3, STServerListStyle3Fragment.class},
                {Constants.LayoutType.SINGLE_SELECT_SERVER4, STServerListStyle1Fragment.class},
                {Constants.LayoutType.SINGLE_SELECT_SERVER5, STServerListStyle5Fragment.class},
                {Constants.LayoutType.SINGLE_SELECT_SERVER6, STServerListStyle6Fragment.class},
                {Constants.LayoutType.AGNET_LIST, STAgentListStyleFragment.class}};
        for (Object[] c : cases) {
            EventBus.getDefault().post(new ChangeFragmentEvent((Constants.LayoutType) c[0]));
            // Without idling, the swap posted by the event would not yet have happened, and the
            // old fragment would be checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[1], fragment().getClass());
            // isShown is true only if the view and every ancestor are visible and attached, so
            // this proves the screen is really on display.
            assertTrue(fragment().getView().isShown());
        }
        EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.NO));
        shadowOf(Looper.getMainLooper()).idle();
        // After NO the container holds no fragment at all.
        assertNull(fragment());
    }

    @Test
    public void agentListGroupsFavouritesAndChoosingAnAgent() throws Exception {
        ListView groups = view(R.id.ListViewCenter);
        // The center list has seven groups; the group titles at both ends are checked below.
        assertEquals(7, groups.getAdapter().getCount());
        assertEquals("火爆开区", title(groups, 0));
        assertEquals("历史开区", title(groups, 6));
        // The expandable list has two groups, recent logins first and favourites second; a child
        // is read by (group, child).
        ExpandableListView recent = view(R.id.ExpandableListViewServer);
        assertEquals("最近登录", recent.getExpandableListAdapter().getGroup(0));
        assertEquals("我的收藏", recent.getExpandableListAdapter().getGroup(1));
        assertEquals("App v1.0.0", text(R.id.LabelAppVersion));
        assertEquals("Nav v1.0.3", text(R.id.LabelSoVersion));

        // Group 5 holds one agent flagged as new, so its ImageHot badge is VISIBLE.
        click(groups, 5);
        ListView agents = view(R.id.ListViewRight);
        assertEquals(1, agents.getAdapter().getCount());
        View row = agents.getAdapter().getView(0, null, agents);
        assertEquals("神途迷失", ((TextView) row.findViewById(R.id.TextTitle)).getText().toString());
        assertEquals("迷失传奇", ((TextView) row.findViewById(R.id.TextDesc)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.TextTime)).getText().length() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ImageHot).getVisibility()); // new

        click(groups, 6);
        // Group 6's first agent is not new, so its badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, agents.getAdapter().getView(0, null, agents).findViewById(R.id.ImageHot).getVisibility());
        // Tapping the star adds that agent (id 1005) to FavoriteAgentList, and it then shows as
        // the first child of the favourites group.
        agents.getAdapter().getView(0, null, agents).findViewById(R.id.ImageStar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1005", FavoriteAgentList.getInstance().getArrayList().get(0).getID());
        assertEquals("神途怀旧", recent.getExpandableListAdapter().getChild(1, 0));

        // After the round trip, the right list shows a different first agent while the favourite
        // persists.
        controller.pause().stop().restart().start().resume(); // back from the background: the lists are filled again
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("神途火龙", title(agents, 0));
        assertEquals("神途怀旧", recent.getExpandableListAdapter().getChild(1, 0));

        // the favourite, picked from the left list
        recent.performItemClick(null, 2, 0);
        // Choosing the favourite sets the game id, stores the OEM url and moves DownloadManager to
        // the OEM server list step, before the style 5 screen appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1005", GlobalStatus.sGameID);
        assertEquals("http://update.example/oem/1001.xml", AppInfo.getInstance().getOemUrl());
        assertEquals(Constants.DownloadStep.OEMSERVERLIST, DownloadManager.getInstance().getDownloadStep());
        waitFor("style 5", () -> fragment() instanceof STServerListStyle5Fragment);
    }

    @Test
    public void style5EditionsServersRecentLoginsEditionsAndContact() throws Exception {
        OEMServerList.getInstance().parse(new File("stubs/server/www/oem/1001.xml"));
        // Records server 101 as a recent login; the login list later shows only this entry, and
        // choosing it sets 101.
        DataManager.getInstance().updateRecentServerList(101);
        RecentLoginServerList.getInstance().addMap("", "", "", "", "", "888", "已停区", "resource2", ""); // gone: not shown
        chooseAgent(0, STServerListStyle5Fragment.class);
        assertEquals("App v1.0.0", text(R.id.TvAppVersion));
        assertEquals("Nav v1.0.3", text(R.id.TvSoVersion));
        // Two editions fit on one page, so there is one indicator.
        assertEquals(1, indicators());
        GridView editions = page(0);
        assertEquals(2, editions.getAdapter().getCount());
        assertEquals("火龙怀旧", title(editions, 1));

        // Picking an edition replaces the grid on page 0 with that edition's servers.
        click(editions, 0);
        assertEquals("火龙经典", text(R.id.TvServerGroup));
        GridView servers = page(0);
        assertEquals(2, servers.getAdapter().getCount());
        // The second server of the first edition has id 103.
        click(servers, 1);
        assertEquals("火龙二区", text(R.id.TvServer));
        assertEquals(103, GlobalStatus.sServerID);

        // five quick touches on the server page switch the test servers on, five more off
        for (int expected : new int[]{3, 2}) {
            for (int i = 0; i < 5; i++) {
                // Down time and event time are both the current uptime, so the five touches count
                // as quick ones. The first five touches add one test server (2 to 3), and the next
                // five remove it (3 to 2).
                long now = SystemClock.uptimeMillis();
                activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
            }
            // Idled once after each burst, so the refreshed grid is counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected, page(0).getAdapter().getCount());
        }

        // Btn1 opens the edition info panel and Btn3 switches its content; the text is trimmed
        // because surrounding whitespace is not part of what is checked.
        click(R.id.Btn1);
        assertEquals(View.VISIBLE, view(R.id.RLEditionInfo).getVisibility());
        assertEquals("火龙公告", text(R.id.TvContent).trim());
        click(R.id.Btn3);
        assertEquals("装备掉落", text(R.id.TvContent).trim());
        click(R.id.BtnContact);
        assertEquals(View.VISIBLE, view(R.id.RLContact).getVisibility());
        assertEquals("800000001", text(R.id.QQContent));
        assertEquals("shentu_kf", text(R.id.WXContent));
        assertEquals("http://www.shentu.example", text(R.id.WebContent));

        // The login list holds only server 101, because the 888 entry is filtered out.
        click(R.id.BtnLoginList);
        GridView logins = page(0);
        assertEquals(1, logins.getAdapter().getCount());
        click(logins, 0);
        assertEquals("火龙一区", text(R.id.TvServer));
        assertEquals(101, GlobalStatus.sServerID);
    }

    private void writeOem(int groups, int columns) throws Exception {
        // Builds an OEM list in which edition i is named 版本i and has one server with area id i;
        // columns sets server_list_column. For example, writeOem(2, 3) yields two editions and two
        // servers.
        StringBuilder xml = new StringBuilder("<oemserverlist><mapinfo style=\"5\" /><groupstyle style=\"5\" server_list_column=\""
                + columns + "\" />");
        for (int i = 1; i <= groups; i++) {
            xml.append("<group id=\"").append(i).append("\" name=\"版本").append(i).append("\" />")
                    .append("<server groupid=\"").append(i).append("\" areaid=\"").append(i).append("\" name=\"区").append(i).append("\" />");
        }
        File file = tmp.newFile();
        // The file is written in UTF-8 so the non-ASCII names survive parsing.
        Files.write(file.toPath(), (xml + "</oemserverlist>").getBytes(StandardCharsets.UTF_8));
        OEMServerList.getInstance().parse(file);
    }

    @Test
    public void editionsComeInPagesOf12OrOf8WithTwoColumns() throws Exception {
        // Each case holds editions, columns, expected pages, editions per page and style. For 17
        // editions with 3 columns, 12 per page gives 2 pages with 5 on the last. With 2 columns, 8
        // per page gives 3 pages with 1 on the last. The third case repeats the first on style 6.
        int[][] cases = {{17, 3, 2, 12, 5}, {17, 2, 3, 8, 5}, {17, 3, 2, 12, 6}};
        for (int[] c : cases) {
            writeOem(c[0], c[1]);
            // Posting the event after each writeOem rebuilds the screen from the newly parsed
            // list.
            EventBus.getDefault().post(new ChangeFragmentEvent(c[4] == 5 ? Constants.LayoutType.SINGLE_SELECT_SERVER5
                    : Constants.LayoutType.SINGLE_SELECT_SERVER6));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[2], indicators());
            assertEquals(c[3], page(0).getAdapter().getCount());
            GridView last = page(c[2] - 1);
            // Whatever the earlier pages do not hold lands on the last page: 17 - 12 × 1 = 5.
            assertEquals(c[0] - c[3] * (c[2] - 1), last.getAdapter().getCount());
            assertEquals("版本" + c[0], title(last, last.getAdapter().getCount() - 1));

            click(R.id.BtnServerGroup); // back to the first page of editions from the last
            // The first edition on page 0 is 版本1, which proves the pager went back to the start.
            click(page(0), 0);
            assertEquals("版本1", text(R.id.TvServerGroup));
        }
    }

    @Test
    public void style6AndStyle3ListEditionsAndServers() throws Exception {
        // 1002.xml drives the style 6 screen, and server 102 is marked as a recent login.
        OEMServerList.getInstance().parse(new File("stubs/server/www/oem/1002.xml"));
        DataManager.getInstance().updateRecentServerList(102);
        RecentLoginServerList.getInstance().addMap("", "", "", "", "", "888", "已停区", "resource2", ""); // gone: not shown
        chooseAgent(1, STServerListStyle6Fragment.class);
        assertEquals(1, indicators());
        // The first click picks an edition and the second picks its first server, whose id is 102.
        click(page(0), 0);
        assertEquals("冰雪合区", text(R.id.TvServerGroup));
        click(page(0), 0);
        assertEquals("冰雪一区(合)", text(R.id.TvServer));
        assertEquals(102, GlobalStatus.sServerID);
        click(R.id.BtnLoginList);
        // The login list's single entry is 102, so choosing it leaves the id at 102.
        click(page(0), 0);
        assertEquals(102, GlobalStatus.sServerID);
        click(R.id.BtnContact);
        assertEquals("800000002", text(R.id.QQContent));

        OEMServerList.getInstance().parse(new File("stubs/server/www/oem/1001.xml"));
        // Style 3 shows editions in a ListView and servers in a GridView next to it, instead of in
        // the pager.
        EventBus.getDefault().post(new ChangeFragmentEvent(Constants.LayoutType.SINGLE_SELECT_SERVER3));
        shadowOf(Looper.getMainLooper()).idle();
        ListView editions = view(R.id.LvServerGroup);
        GridView servers = view(R.id.GvServer);
        assertEquals(2, editions.getAdapter().getCount());
        // Before any edition click, the grid shows the first edition's two servers.
        assertEquals(2, servers.getAdapter().getCount());
        // The second edition has one server, id 201.
        click(editions, 1);
        assertEquals(1, servers.getAdapter().getCount());
        assertEquals("怀旧一区", title(servers, 0));
        click(servers, 0);
        assertEquals("怀旧一区", text(R.id.TvServerName));
        assertEquals(201, GlobalStatus.sServerID);
        assertEquals("App v1.0.0", text(R.id.TvAppVersion));
        for (View shown : new View[]{servers, view(R.id.TvServerName)}) {
            // A width above zero shows the view was laid out, not only attached.
            assertTrue(shown.isShown() && shown.getWidth() > 0);
        }
    }

    @Test
    public void startGameNeedsTheProtocolAndAServer() throws Exception {
        chooseAgent(0, STServerListStyle5Fragment.class);
        // With the protocol refused, starting the game only shows a toast asking for agreement.
        SharedPreference.getInstance().setAcceptUserProtocol(activity, false);
        click(R.id.BtnStartGame);
        assertEquals("请勾选同意下方的服务协议, 才可进入游戏哦", toastText());
        acceptProtocol();
        click(R.id.BtnStartGame);
        // With the protocol accepted but no edition chosen, a different toast asks for an edition
        // first.
        assertEquals("请先选择一个游戏版本", toastText());

        // Edition first, then server.
        click(page(0), 0);
        click(page(0), 0);
        // The click helper is not used here because the step is checked before idling: UPDATEINFO
        // is set during the click itself.
        view(R.id.BtnStartGame).performClick();
        assertEquals(Constants.DownloadStep.UPDATEINFO, DownloadManager.getInstance().getDownloadStep());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(latestDialog() instanceof DownloadDialog);
        assertTrue(latestDialog().isShowing());
        // Once the download starts, the dialog is showing and the container is empty.
        assertNull(fragment());
        waitFor("the game", () -> DownloadManager.getInstance().getDownloadStep() == Constants.DownloadStep.FINISH);
    }

    @Test
    public void startGameOnAServerThatIsGoneAndNotMergedSaysSo() throws Exception {
        chooseAgent(0, STServerListStyle5Fragment.class);
        acceptProtocol();
        // Adds server 999 under agent 1001 as a recent login.
        RecentLoginServerList.getInstance().addMap("1001", "", "", "", "", "999", "旧区", "resource2", "");
        click(R.id.BtnLoginList);
        click(R.id.BtnLoginList); // the gone server is not listed
        // There are no pages, because the only recent server is filtered out.
        assertEquals(0, indicators());
        GlobalStatus.sServerID = 999;
        click(R.id.BtnStartGame);
        // Start game queries the server in the background, so the wait covers the request, the
        // alert and the clearing of the recent list checked below.
        waitFor("merged alert", () -> latestDialog() instanceof CustomAlertDialog && latestDialog().isShowing());
        assertEquals("该区已经被合并至其他区, 请在右侧服务器列表重新选区", ((TextView) latestDialog().findViewById(R.id.TvContent)).getText().toString());
        assertTrue(RecentLoginServerList.getInstance().getArrayList().isEmpty());
        assertTrue(server.requests.contains("/gameserverapi.do"));
    }

    private String toastText() {
        // Reads TextMessage from the latest toast's custom view; if no toast was shown,
        // getLatestToast returns null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.TextMessage)).getText().toString();
    }

    private UserProtocolDialog protocolDialog() {
        // Fails the test unless the latest dialog is a showing UserProtocolDialog.
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof UserProtocolDialog);
        assertTrue(dialog.isShowing());
        return (UserProtocolDialog) dialog;
    }

    private void clickIn(Dialog dialog, int id) {
        // Idles after the click so that dismissals and any follow-up dialogs have happened.
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userProtocolFirstEntryAcceptRefuseLinksAndCheckbox() throws Exception {
        chooseAgent(0, STServerListStyle5Fragment.class);
        // Entering the screen before acceptance shows the protocol dialog.
        UserProtocolDialog dialog = protocolDialog();
        assertEquals("用户服务协议", ((TextView) dialog.findViewById(R.id.TvProtocolTitle)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.TextUserAgreement)).getText().toString().contains("用户服务协议"));
        assertEquals("Copyright © 神途 版权所有", text(R.id.TvCopyRight));

        // Closing asks for confirmation in an alert; Cancel brings the protocol dialog back, and
        // Accept closes it and stores the acceptance.
        clickIn(dialog, R.id.BtnCloseProtocol);
        CustomAlertDialog alert = (CustomAlertDialog) latestDialog();
        assertTrue(((TextView) alert.findViewById(R.id.TvContent)).getText().toString().contains("拒绝用户协议"));
        clickIn(alert, R.id.BtnCancel);
        dialog = protocolDialog();
        clickIn(dialog, R.id.BtnAcceptUserProtocol);
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreference.getInstance().getAccptUserProtocol(activity));

        // The two links reopen the dialog with the privacy text and the user agreement
        // respectively.
        click(R.id.TvPrivate);
        assertEquals("隐私政策", ((TextView) protocolDialog().findViewById(R.id.TvProtocolTitle)).getText().toString());
        assertTrue(((TextView) protocolDialog().findViewById(R.id.TextUserAgreement)).getText().toString().contains("第三方"));
        click(R.id.TvUserProtocol);
        assertEquals("用户服务协议", ((TextView) protocolDialog().findViewById(R.id.TvProtocolTitle)).getText().toString());

        CheckBox checkBox = view(R.id.CbUserProtocol);
        // Checking first makes the following false a real change whatever the box's start state,
        // since a CheckBox reports only changes; each change writes the preference.
        checkBox.setChecked(true);
        checkBox.setChecked(false);
        assertFalse(SharedPreference.getInstance().getAccptUserProtocol(activity));
        checkBox.setChecked(true);
        assertTrue(SharedPreference.getInstance().getAccptUserProtocol(activity));

        // OK on an OK_EXIT alert finishes the activity.
        activity.showAlertDialog(Constants.AlertDialogType.OK_EXIT, "exit?");
        clickIn(latestDialog(), R.id.BtnOk);
        assertTrue(activity.isFinishing());
    }

    private CustomAlertDialog alert(Constants.AlertDialogType type) {
        // Shows an alert of the given type with fixed content and checks the content and the OK
        // label before returning it.
        activity.showAlertDialog(type, "内容");
        CustomAlertDialog alert = (CustomAlertDialog) latestDialog();
        assertEquals("内容", ((TextView) alert.findViewById(R.id.TvContent)).getText().toString());
        assertEquals("确定", ((Button) alert.findViewById(R.id.BtnOk)).getText().toString());
        return alert;
    }

    @Test
    public void alertButtonsActByType() throws Exception {
        // Cancel dismisses the alert for each of these four types.
        for (Constants.AlertDialogType type : new Constants.AlertDialogType[]{Constants.AlertDialogType.NULL,
                Constants.AlertDialogType.EXIT, Constants.AlertDialogType.DOWNLOAD_NEXT, Constants.AlertDialogType.CONTINUE}) {
            CustomAlertDialog alert = alert(type);
            clickIn(alert, R.id.BtnCancel);
            assertFalse(alert.isShowing());
        }
        CustomAlertDialog alert = alert(Constants.AlertDialogType.NULL);
        // OK on a NULL alert leaves the activity running, with the step at AGENT_LIST.
        clickIn(alert, R.id.BtnOk);
        assertFalse(activity.isFinishing());
        assertEquals(Constants.DownloadStep.AGENT_LIST, DownloadManager.getInstance().getDownloadStep());

        // Takes the request count as a baseline, so the retry is seen as exactly one more agent
        // list fetch.
        int agentListRequests = count("/agent/AgentList.xml");
        clickIn(alert(Constants.AlertDialogType.RETRY_DOWNLOAD), R.id.BtnOk);
        waitFor("retried agent list", () -> count("/agent/AgentList.xml") == agentListRequests + 1);
        assertFalse(activity.isFinishing());

        // OK on EXIT finishes the activity.
        clickIn(alert(Constants.AlertDialogType.EXIT), R.id.BtnOk);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void retryCancelExits() {
        // Cancel on RETRY_DOWNLOAD finishes the activity, unlike Cancel on the four types above.
        clickIn(alert(Constants.AlertDialogType.RETRY_DOWNLOAD), R.id.BtnCancel);
        assertTrue(activity.isFinishing());
    }

    private int count(String path) {
        int n = 0;
        // Counts exact path matches; the result is 0 if nothing matching was requested.
        for (String request : server.requests) {
            n += request.equals(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void loadingAndDownloadDialogsShowTheirTextAndPercentages() throws Exception {
        ListView agents = view(R.id.ListViewRight);
        // Picking the first agent shows a LoadingDialog while the server list is fetched, and it
        // closes when the fetch is done.
        agents.performItemClick(null, 0, 0);
        Dialog loading = latestDialog();
        assertTrue(loading instanceof LoadingDialog);
        assertEquals("正在获取区服列表", ((TextView) loading.findViewById(R.id.TextExplain)).getText().toString());
        waitFor("loading closed", () -> !loading.isShowing());

        activity.showDownloadResourceDialog();
        // The progress numbers are shown with a percent sign: 30 becomes "30%" and 60 becomes
        // "60%".
        activity.updateDownloadResourceDialog("正在下载资源", "进度:", 30, "更新阶段: 更新官方资料", "总进度:", 60);
        Dialog download = latestDialog();
        assertEquals("正在下载资源", ((TextView) download.findViewById(R.id.TvTitle1)).getText().toString());
        assertEquals("更新阶段: 更新官方资料", ((TextView) download.findViewById(R.id.TvTitle3)).getText().toString());
        assertEquals("30%", ((TextView) download.findViewById(R.id.TvProcess1)).getText().toString());
        assertEquals("60%", ((TextView) download.findViewById(R.id.TvProcess2)).getText().toString());

        DialogManager.getInstance().showDownloadApkDialog("正在下载最新客户端");
        // The APK dialog shows its own title and its progress, 45 as "45%".
        DialogManager.getInstance().setApkDownloadProcess(45);
        Dialog apk = latestDialog();
        assertTrue(apk instanceof DownloadApkDialog);
        assertEquals("正在下载最新客户端", ((TextView) apk.findViewById(R.id.TvTitle1)).getText().toString());
        assertEquals("45%", ((TextView) apk.findViewById(R.id.TvProcess)).getText().toString());
        // The resource download dialog is still among the shown dialogs after the APK dialog has
        // opened.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.contains(download));
    }
}
