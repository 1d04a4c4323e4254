/*
 * Robolectric tests of the data layer. They cover agent grouping by start time, favourite and
 * recent lists, the server list and its saved files, engine library checks, resource diff lists
 * and error tips. Each test starts from TestSupport.reset() and a fresh Activity, and writes its
 * files under the application's writable path. Tests that move the default time zone restore it in
 * a finally block.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zalvidor.shentu.constants.Constants.ErrorCode;
import com.zalvidor.shentu.constants.GlobalStatus;
import com.zalvidor.shentu.db.AgentList;
import com.zalvidor.shentu.db.FavoriteAgentList;
import com.zalvidor.shentu.db.GameStartSetting;
import com.zalvidor.shentu.db.OEMServerList;
import com.zalvidor.shentu.db.OfficialFileData;
import com.zalvidor.shentu.db.RecentLoginAgentList;
import com.zalvidor.shentu.db.RecentLoginServerList;
import com.zalvidor.shentu.db.ServerList;
import com.zalvidor.shentu.db.SharedPreference;
import com.zalvidor.shentu.db.SoInfo;
import com.zalvidor.shentu.db.TestSoInfo;
import com.zalvidor.shentu.manager.DataManager;
import com.zalvidor.shentu.model.Agent;
import com.zalvidor.shentu.model.STError;
import com.zalvidor.shentu.util.MD5Util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    /**
     * One minute in milliseconds. Agent start times are built as offsets in minutes.
     */
    private static final long MINUTE = 60 * 1000L;
    private Activity activity;
    private String dir;

    @Before
    public void setUp() throws Exception {
        // Several tests call reset again between an update and its assertions, so those assertions
        // check state that survives the reset.
        TestSupport.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = MainApplication.getInstance().getWritablePath();
    }

    /**
     * Creates the parent directories and overwrites the file as UTF-8.
     */
    private static File write(String path, String content) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * StartTime is formatted in the default time zone at call time, so tests change the zone
     * before building items. For id "a0", GroupName is "agenta0" and OEMUrl ends in "/oem/a0.xml".
     */
    private static String item(String id, long time) {
        String start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
        return "<item GroupID=\"" + id + "\" GroupName=\"agent" + id + "\" StartTime=\"" + start
                + "\" GroupDir=\"d\" OEMUrl=\"http://update.example/oem/" + id + ".xml\" GameDesc=\"desc\" Byname=\"b\" AbleNew=\"1\" IsTest=\"0\" />\n";
    }

    /**
     * Nine agents, placed so that each group gets known members. a0 and b0 are 20 and 10 minutes
     * ago, a1 and b1 are 30 and 40 minutes ahead, a2 is two hours ago and a3 six hours ahead. a4,
     * a5 and a6 are one hour after, 36 hours after and 12 hours before zero, the local midnight
     * passed in.
     */
    private void parseAgents(long now, long zero) throws Exception {
        String xml = "<AgentList>\n" + item("a0", now - 20 * MINUTE) + item("b0", now - 10 * MINUTE)
                + item("b1", now + 40 * MINUTE) + item("a1", now + 30 * MINUTE) + item("a2", now - 120 * MINUTE)
                + item("a3", now + 360 * MINUTE) + item("a4", zero + 60 * MINUTE)
                + item("a5", zero + 36 * 60 * MINUTE) + item("a6", zero - 12 * 60 * MINUTE) + "</AgentList>";
        AgentList.getInstance().parseXml(write(dir + "/temp/AgentList.xml", xml));
    }

    private static List<String> ids(List<Agent> agents) {
        List<String> ids = new ArrayList<>();
        for (Agent agent : agents) {
            ids.add(agent.getID());
        }
        return ids;
    }

    @Test
    public void agentsLandInTheirGroupsSortedAsParsed() throws Exception {
        // a zone where it is about noon, so that "later today" and "early today" both exist
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        // For example, UTC hour 3 picks GMT+09 and UTC hour 20 picks GMT-08, so the local time is
        // about noon either way.
        int hourUtc = (int) ((now / (60 * MINUTE)) % 24);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hourUtc)));
        try {
            // In that zone the local date equals the UTC date. UTC midnight minus the raw offset
            // is therefore local midnight. With +9 h this is midnight UTC minus nine hours.
            long zero = (now / (24 * 60 * MINUTE)) * (24 * 60 * MINUTE) - TimeZone.getDefault().getRawOffset();
            parseAgents(now, zero);
            AgentList agents = AgentList.getInstance();
            // Group 0 lists the most recent start first (b0 at -10 before a0 at -20). Group 1
            // lists the soonest first (a1 at +30 before b1 at +40), which is not the file's order.
            assertEquals(Arrays.asList("b0", "a0"), ids(agents.getArrayList(0)));
            assertEquals(Arrays.asList("a1", "b1"), ids(agents.getArrayList(1)));
            for (int group = 2; group <= 6; group++) {
                assertEquals(Arrays.asList("a" + group), ids(agents.getArrayList(group)));
            }
            assertTrue(agents.getArrayList(0).get(0).getIsHot());
            assertFalse(agents.getArrayList(5).get(0).getIsHot());
            assertFalse(agents.getArrayList(5).get(0).getIsTest()); // IsTest="0"
            // Only groups 0 to 6 exist.
            assertNull(agents.getArrayList(7));
            // The lookup searches only the current group, so a1, which is in group 1, is not
            // found.
            agents.curGroupIndex = 0;
            assertEquals("agenta0", agents.getAgentByGameID("a0").getName());
            assertNull(agents.getAgentByGameID("a1"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void agentDayStartsAtLocalMidnight() throws Exception {
        // a zone whose date is not the UTC date: about 1 a.m. east of UTC, or 11 p.m. west of it
        TimeZone zone = TimeZone.getDefault();
        long now = System.currentTimeMillis();
        int hourUtc = (int) ((now / (60 * MINUTE)) % 24);
        // For UTC hours from 11, GMT+(25 - h) puts the local time at about 1 a.m. of the next
        // date, for example 14 gives +11. Earlier hours use GMT-(1 + h), about 11 p.m. of the
        // previous date, for example 5 gives -06.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hourUtc >= 11 ? 25 - hourUtc : -1 - hourUtc)));
        try {
            AgentList.getInstance().parseXml(write(dir + "/temp/AgentList.xml", "<AgentList>\n" + item("c", now - 300 * MINUTE) + "</AgentList>"));
            // five hours ago is yesterday east of UTC, earlier today west of it
            assertEquals(Arrays.asList("c"), ids(AgentList.getInstance().getArrayList(hourUtc >= 11 ? 6 : 4)));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void brokenAgentListIsRefusedAndAMissingNewFlagIsRead() throws Exception {
        long now = System.currentTimeMillis();
        String a0 = item("a0", now - 20 * MINUTE);
        String path = dir + "/temp/AgentList.xml";
        // A file cut off inside an element is refused.
        assertFalse(AgentList.getInstance().parseXml(write(path, "<AgentList>\n" + a0 + "<item GroupID=")));
        // read again in full: no agent twice, same start times keep their order, no AbleNew is not new
        assertTrue(AgentList.getInstance().parseXml(write(path, "<AgentList>\n" + a0
                + item("n0", now - 20 * MINUTE).replace(" AbleNew=\"1\"", "") + "</AgentList>")));
        assertEquals(Arrays.asList("a0", "n0"), ids(AgentList.getInstance().getArrayList(0)));
        // An item without AbleNew reads as not new.
        assertFalse(AgentList.getInstance().getArrayList(0).get(1).getIsNew());
    }

    @Test
    public void favouritesToggleAndRecentAgentsPutTheCurrentFirst() throws Exception {
        long now = System.currentTimeMillis();
        // Here zero is a day ago, so a4 to a6 fall into other groups than in the first test.
        parseAgents(now, now - 24 * 60 * MINUTE);
        // Calling this twice with the same arguments adds a0 and then removes it again.
        DataManager.getInstance().updateFavoriteAgentList(0, 1);
        TestSupport.reset();
        assertEquals(Arrays.asList("a0"), ids(FavoriteAgentList.getInstance().getArrayList()));
        assertEquals("http://update.example/oem/a0.xml", FavoriteAgentList.getInstance().getArrayList().get(0).getOemUrl());

        parseAgents(now, now - 24 * 60 * MINUTE);
        DataManager.getInstance().updateFavoriteAgentList(0, 1);
        TestSupport.reset();
        assertTrue(FavoriteAgentList.getInstance().getArrayList().isEmpty());

        parseAgents(now, now - 24 * 60 * MINUTE);
        // Saving b0 a second time moves it to the front without a duplicate, which gives b0 then
        // a0.
        for (String id : new String[]{"b0", "a0", "b0"}) {
            GlobalStatus.sGameID = id;
            DataManager.getInstance().saveRecentAgentList();
        }
        GlobalStatus.sGameID = "a1"; // not in the current group
        DataManager.getInstance().saveRecentAgentList();
        TestSupport.reset();
        assertEquals(Arrays.asList("b0", "a0"), ids(RecentLoginAgentList.getInstance().getArrayList()));
    }

    private void parseOem(String name) {
        // The stub paths are relative to the test's working directory.
        OEMServerList.getInstance().parse(new File("stubs/server/www/oem/" + name));
    }

    private static List<String> recentServerIds() {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> map : RecentLoginServerList.getInstance().getArrayList()) {
            ids.add(map.get("ServerID"));
        }
        return ids;
    }

    @Test
    public void recentServersMoveToTheFrontAndGoneOnesAreDropped() throws Exception {
        parseOem("1001.xml");
        GlobalStatus.sGameID = "1001";
        // The most recent server comes first, and saving 101 again moves it back to the front.
        DataManager.getInstance().updateRecentServerList(101);
        DataManager.getInstance().updateRecentServerList(103);
        assertEquals(Arrays.asList("103", "101"), recentServerIds());
        DataManager.getInstance().updateRecentServerList(101);
        TestSupport.reset();
        assertEquals(Arrays.asList("101", "103"), recentServerIds());
        // The saved entry also holds the server's name and resource type from the loaded list.
        assertEquals("火龙一区", RecentLoginServerList.getInstance().getArrayList().get(0).get("ServerName"));
        assertEquals("resource2", RecentLoginServerList.getInstance().getArrayList().get(0).get("Res"));

        // With the 1002 list loaded and 103 deleted, updating with 101 still leaves the saved list
        // empty.
        parseOem("1002.xml");
        GlobalStatus.sServerID = 103;
        DataManager.getInstance().deleteRecentServer();
        DataManager.getInstance().updateRecentServerList(101);
        TestSupport.reset();
        assertTrue(RecentLoginServerList.getInstance().getArrayList().isEmpty());
    }

    @Test
    public void serverListForTheGameHasTheServersJumpServerAndSettings() throws Exception {
        parseOem("1001.xml");
        // Nothing is saved while no server is selected.
        assertFalse(DataManager.getInstance().saveServerList(101));

        GlobalStatus.selectServer = OEMServerList.getInstance().getServerById(101);
        assertTrue(DataManager.getInstance().saveServerList(101));
        String xml = read(new File(dir + "/ServerList.xml"));
        // Each address is written as name|ip|port|server id, one line per port of the server's ip
        // entry, plus the jump server and the game settings.
        assertTrue(xml, xml.contains("info=\"火龙一区|127.0.0.1|7000|101\""));
        assertTrue(xml, xml.contains("info=\"火龙一区|127.0.0.1|7001|101\""));
        assertTrue(xml, xml.contains("<jump info=\"跨服战场|127.0.0.1|7100|900\""));
        for (String value : new String[]{"m_AreaID\" value=\"101", "m_GroupID\" value=\"7", "m_AgentID\" value=\"1001",
                "m_oemID\" value=\"88", "m_PromoterID\" value=\"stwanneng", "m_PromoterName\" value=\"万能推广",
                "m_UserResourceID\" value=\"5", "m_QQ\" value=\"800000001", "m_DownloadResUrl\" value=\""}) {
            assertTrue(value, xml.contains("key=\"" + value + "\""));
        }

        GlobalStatus.selectServer = OEMServerList.getInstance().getServerById(103);
        assertTrue(DataManager.getInstance().saveServerList(103));
        xml = read(new File(dir + "/ServerList.xml"));
        assertTrue(xml.contains("key=\"m_UserResourceID\" value=\"12\""));
        // Server 103 has no jump server, and its resource id is 12.
        assertFalse(xml, xml.contains("<jump"));

        // An ip id with no entry in the list makes the save fail.
        GlobalStatus.selectServer.setIpId(77);
        assertFalse(DataManager.getInstance().saveServerList(103));
    }

    @Test
    public void gameStartSettingGridWidthFollowsTheResourceType() throws Exception {
        // Pairs of resource type and expected GridWidth. An empty type falls back to 48, the same
        // as resource3.
        String[][] cases = {{"resource3", "48"}, {"resource4", "60"}, {"resource2", "64"}, {"", "48"}};
        for (String[] c : cases) {
            GlobalStatus.sResourceType = c[0];
            assertTrue(DataManager.getInstance().saveGameStartSetting());
            String xml = read(GameStartSetting.getInstance().getFile());
            assertTrue(xml, xml.contains("GridWidth=\"" + c[1] + "\""));
            assertTrue(xml, xml.contains("PackageName=\"com.zalvidor.shentu\""));
        }
    }

    @Test
    public void oemServerListGroupsServersAndTestSwitch() throws Exception {
        OEMServerList list = OEMServerList.getInstance();
        assertTrue(list.parse(new File("stubs/server/www/oem/1001.xml")));
        assertEquals(2, list.getServerGroups().size());
        assertEquals("火龙怀旧", list.getServerGroups().get(1).getName());
        assertEquals("装备掉落", list.getServerGroups().get(0).getEditionContent(1));
        assertEquals(2, list.getServerListByGroupIndex(0).size());
        assertEquals(1, list.getServerListByGroupIndex(1).size());
        assertNull(list.getServerListByGroupIndex(2));
        assertNull(list.getServerById(109));

        // Test server 109 is listed and found only while test servers are shown.
        list.setShowTestServer(true);
        assertEquals(3, list.getServerListByGroupIndex(0).size());
        assertEquals("火龙测试区", list.getServerById(109).getName());
        assertTrue(list.isTestServer(109));
        list.setShowTestServer(false);
        assertNull(list.getServerById(109));

        // The ports of one ip entry are joined with ";".
        assertEquals("127.0.0.1:7000;127.0.0.1:7001", list.getServerIpById(1).getIpPorts());
        assertNull(list.getServerIpById(3));
        assertEquals("800000001", list.getMapInfo("qq"));
        assertNull(list.getMapInfo("miniclient3"));
        assertEquals("3", list.getGroupStyleData("5", "server_list_column"));
        assertNull(list.getGroupStyleData("6", "server_list_column"));

        // A list with no servers is refused, and the earlier groups are cleared.
        File empty = write(dir + "/empty.xml", "<oemserverlist><mapinfo style=\"5\" /></oemserverlist>");
        assertFalse(list.parse(empty));
        assertTrue(list.getServerGroups().isEmpty());
    }

    /**
     * Version 3 with two library mirrors, a test version URL, and one armeabi-v7a entry whose md5
     * and size are those of the given bytes.
     */
    private File soVersion(String path, byte[] so, String md5) throws Exception {
        return write(path, "<so><soVerCode>3</soVerCode><soVerName>1.0.3</soVerName>"
                + "<soUrl>http://a.example/so/;http://b.example/so/</soUrl><testUrl>http://a.example/t.xml</testUrl>"
                + "<info><armeabi-v7a md5=\"" + md5 + "\" size=\"" + so.length + "\"/></info></so>");
    }

    @Test
    public void engineLibraryChecks() throws Exception {
        byte[] so = "engine library bytes".getBytes(StandardCharsets.UTF_8);
        File sample = write(dir + "/sample.so", new String(so, StandardCharsets.UTF_8));
        SoInfo info = SoInfo.getInstance();
        info.parseXML(soVersion(info.getVersionPath(), so, MD5Util.getFileMD5(sample)));
        assertEquals(2, info.getUrlNum());
        // A library URL is the mirror plus the ABI plus "/libcocos2dcpp.so". An index past the
        // mirrors gives "".
        assertEquals("http://b.example/so/armeabi-v7a/libcocos2dcpp.so", info.getUrl(1));
        assertEquals("", info.getUrl(2));
        assertEquals("http://a.example/t.xml", info.getTestSoUrl(0));
        assertEquals(so.length, info.getSize());

        long size = so.length;
        // The checks run in the order missing cache, server size against list, downloaded length
        // against list, then MD5. Each call changes only the input the next check looks at.
        assertEquals(ErrorCode.SO_NOT_EXIST, info.checkSo(size, size));
        File cache = write(info.getSoCachePath(), "engine library BYTES");
        assertEquals(ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST, info.checkSo(size + 1, size));
        assertEquals(ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_DOWN, info.checkSo(size, size - 1));
        assertEquals(ErrorCode.SO_MD5, info.checkSo(size, size));
        Files.write(cache.toPath(), so);
        assertEquals(ErrorCode.NULL, info.checkSo(size, size));

        // the last good library, as recorded after its download
        assertEquals(ErrorCode.SO_NOT_EXIST, info.checkLastSo(true, 0));
        // needUpgrade stays true while the installed library does not match the recorded values.
        assertTrue(info.needUpgrade());
        Files.write(new File(info.getSoPath()).toPath(), so);
        assertEquals(ErrorCode.NULL, info.checkLastSo(true, 0));
        SharedPreference.getInstance().setSoSize(activity, "5");
        assertEquals(ErrorCode.SO_SIZE_SERVER_NOT_EQUAL_LIST, info.checkLastSo(true, 0));
        SharedPreference.getInstance().setSoSize(activity, String.valueOf(size));
        SharedPreference.getInstance().setSoMD5(activity, "0123");
        assertEquals(ErrorCode.SO_MD5, info.checkLastSo(true, 0));
        SharedPreference.getInstance().setSoMD5(activity, MD5Util.getFileMD5(sample));
        assertEquals(ErrorCode.NULL, info.checkLastSo(true, 0));

        // Only a stored version of 3 with an intact library ends the need to upgrade. Corrupting
        // the file makes it true again.
        assertTrue(info.needUpgrade());
        SharedPreference.getInstance().setSoVersion(activity, "3");
        assertFalse(info.needUpgrade());
        Files.write(new File(info.getSoPath()).toPath(), "engine library BYTES".getBytes(StandardCharsets.UTF_8));
        assertTrue(info.needUpgrade());
    }

    @Test
    public void testEngineLibraryChecks() throws Exception {
        byte[] so = "test engine".getBytes(StandardCharsets.UTF_8);
        File sample = write(dir + "/sample.so", "test engine");
        TestSoInfo info = TestSoInfo.getInstance();
        info.parseXML(soVersion(info.getVersionPath(), so, MD5Util.getFileMD5(sample)));
        assertEquals("http://a.example/so/armeabi-v7a/libcocos2dcpp.so", info.getUrl(0));
        long size = so.length;
        // The test library wants upgrading until version 3 is stored, even after the file checks
        // out.
        assertTrue(info.isUpgradeTestSo(activity));
        assertEquals(ErrorCode.TEST_SO_NOT_EXIST, info.checkTestSo(size, size));
        write(info.getSoPath(), "TEST engine");
        assertEquals(ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_LIST, info.checkTestSo(size - 1, size));
        assertEquals(ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN, info.checkTestSo(size, size + 1));
        assertEquals(ErrorCode.TEST_SO_MD5, info.checkTestSo(size, size));
        write(info.getSoPath(), "test engine");
        assertEquals(ErrorCode.NULL, info.checkTestSo(size, size));
        assertTrue(info.isUpgradeTestSo(activity));
        SharedPreference.getInstance().setTestSoVersion(activity, "3");
        assertFalse(info.isUpgradeTestSo(activity));
    }

    @Test
    public void resourceListDiffSumAndSavedFullList() throws Exception {
        GlobalStatus.sOfficialResourcePath = dir + "/res/resource2";
        OfficialFileData data = OfficialFileData.getInstance();
        // Each line is path, size, md5 and a flag. /b_Contrast has only three fields, and /e.zip
        // has size 0.
        File remote = write(dir + "/remote.txt", "/a.zip,10,m1,0\r\n/b.zip,21,m2x,0\r\n/b_Contrast,21,m2\r\n"
                + "/c.zip,31,m3x,0\r\n/d.zip,40,m4,0\r\n/e.zip,0,m5,0\r\n");
        data.initDiffList(remote);
        // 10 + 21 + 31 + 40 = 102, so the /b_Contrast line is not counted either.
        assertEquals(102, data.calcDownSumSize()); // no local list yet: all but the zero-size file
        assertEquals("/a.zip", data.getInfoFromDiffList().getPath());

        write(data.getPath(), "/a.zip,10,m1,0\r\n/b.zip,20,m2,0\r\n/c.zip,30,m3,0\r\n");
        data.initDiffList(remote);
        // With the local list, only /c.zip and /d.zip are left to download: 31 + 40 = 71.
        assertEquals(71, data.calcDownSumSize());
        assertEquals("/c.zip", data.getInfoFromDiffList(0).getPath());
        // The diff entry keeps the md5 from the local list as the old md5.
        assertEquals("m3", data.getInfoFromDiffList(0).getOldMd5());
        assertEquals("/d.zip", data.getInfoFromDiffList(1).getPath());
        assertNull(data.getInfoFromDiffList(2));
        data.removeItemFromDiffList();
        data.removeItemFromDiffList();
        assertTrue(data.isDiffListEmpty());
        data.saveFullListFile(new File(data.getPath()));
        // /b.zip keeps its local entry (20, m2), /c.zip and /d.zip take the remote values, and
        // /e.zip and /b_Contrast are not written.
        assertEquals("/a.zip,10,m1,0\r\n/b.zip,20,m2,0\r\n/c.zip,31,m3x,0\r\n/d.zip,40,m4,0\r\n", read(new File(data.getPath())));
    }

    @Test
    public void errorTipsMatchTheirCodes() {
        STError error = new STError();
        assertEquals("当前网络不稳定, 请检查您的网络设置", error.getTip(ErrorCode.NO_NET));
        assertEquals("解压基础美术资源出错", error.getTip(ErrorCode.UNZIP_DOWNRES));
        assertEquals("区服资源校验失败", error.getTip(ErrorCode.EXTRA_SIZE_SERVER_NOT_EQUAL_DOWN));
        assertEquals("游戏版本文件下载失败", error.getTip(ErrorCode.TEST_SO_XML_DOWN));
        assertEquals("游戏内容校验失败", error.getTip(ErrorCode.TEST_SO_SIZE_SERVER_NOT_EQUAL_DOWN));
        // Codes without a tip of their own, such as NULL, get the generic tip.
        assertEquals("更新出错", error.getTip(ErrorCode.NULL));
    }
}
