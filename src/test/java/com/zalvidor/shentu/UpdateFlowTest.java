package com.zalvidor.shentu;

import static com.zalvidor.shentu.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.zalvidor.shentu.constants.Constants;
import com.zalvidor.shentu.manager.DownloadManager;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private UpdateServer server;
    private File www;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        www = TestSupport.copyWww(tmp.newFolder("www"));
        server = TestSupport.startServer(www);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startDownloadsEngineAndShowsAgents() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        waitFor("agent list", () -> activity.findViewById(R.id.ListViewRight) != null
                && ((ListView) activity.findViewById(R.id.ListViewRight)).getAdapter().getCount() > 0);
        assertEquals(Constants.DownloadStep.AGENT_LIST, DownloadManager.getInstance().getDownloadStep());
        assertTrue(new File(MainApplication.getInstance().getWritablePath() + "/so/armeabi-v7a/libcocos2dcpp.so").exists());
    }
}
