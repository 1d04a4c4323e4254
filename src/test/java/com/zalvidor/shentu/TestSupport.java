/*
 * Shared set-up for the Robolectric tests. reset clears the app's held singletons, the EventBus
 * default instance and GlobalStatus, so each call starts from empty process state while files on
 * disk stay. copyWww and startServer give an UpdateServer its own copy of the served files, which
 * a test may edit; the caller must stop the server. waitFor pumps the main looper until a
 * condition holds or twenty seconds pass.
 */
package com.zalvidor.shentu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalvidor.shentu.constants.GlobalStatus;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;

import updateserver.UpdateServer;

/** Shared test steps: fresh singletons, the update server on a copy of its data, waiting for the main looper. */
public class TestSupport {
    /**
     * Class names relative to com.zalvidor.shentu. Each must exist, or Class.forName throws and
     * reset fails.
     */
    private static final String[] SINGLETONS = {"db.AgentList", "db.AppInfo", "db.Config", "db.SharedPreference",
            "db.OEMServerList", "db.ServerList", "db.RecentLoginServerList", "db.FavoriteAgentList",
            "db.RecentLoginAgentList", "db.GameStartSetting", "db.OfficialFileData", "db.ExtraFileData", "db.SoInfo",
            "db.TestSoInfo", "manager.DataManager", "manager.DownloadManager", "manager.DialogManager",
            "manager.TrackingManager", "sdk.bangcle.BangcleDelegate", "util.LocationUtil"};

    /** Each test starts as a fresh install: no singleton keeps the last test's state or files directory. */
    public static void reset() throws Exception {
        for (String name : SINGLETONS) {
            Class<?> c = Class.forName("com.zalvidor.shentu." + name);
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the class itself are set to null. Other static
                // fields keep their values.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Nulling the default instance makes the next EventBus.getDefault() build a new bus, so no
        // subscriber from an earlier test remains.
        Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        GlobalStatus.sServerID = 0;
        GlobalStatus.sServerName = "";
        GlobalStatus.sGameID = "";
        // The resource type goes back to resource2, the folder name the update tests expect under
        // res/.
        GlobalStatus.sResourceType = "resource2";
        GlobalStatus.sUpdateInfoURL = "";
        GlobalStatus.sEnterGame = false;
        GlobalStatus.sGroupAppID = "";
        GlobalStatus.sCheckFailureErrorMessage = "";
        GlobalStatus.selectServer = null;
    }

    /** A copy of stubs/server/www that a test may change. */
    public static File copyWww(File to) throws IOException {
        Path src = new File("stubs/server/www").toPath();
        try (Stream<Path> paths = Files.walk(src)) {
            // Files.walk lists each directory before its contents, so every directory is created
            // before files are copied into it. The root relativizes to the empty path and so maps
            // to the target itself.
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path dest = to.toPath().resolve(src.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dest);
                } else {
                    // REPLACE_EXISTING lets the copy go into a folder that already holds files.
                    Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return to;
    }

    public static UpdateServer startServer(File www) throws Exception {
        // Serves the given folder together with the engine library built under target, and starts
        // with the keystore file from target.
        UpdateServer server = new UpdateServer(www, new File("target/engine/libcocos2dcpp.so"));
        server.start(new File("target/stub-tls.p12"));
        return server;
    }

    /** Runs the main looper until the condition holds (the downloads answer on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // The deadline is twenty seconds from now; the loop idles the looper, checks the
        // condition, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        // Checks one last time after the deadline, so the failure message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.call());
    }
}
