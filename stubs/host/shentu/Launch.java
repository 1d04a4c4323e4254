// Stand-in for the Android device: starts the update server stand-in on stubs/server/www, launches MainActivity
// under Robolectric, waits for the first screen (the agent list) and prints what it shows.
// Run it with the README's start command (mvn ... -Dtest=Launch); it is not one of the tests.
package shentu;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvidor.shentu.R;
import com.zalvidor.shentu.ui.activity.MainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import updateserver.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void run() throws Exception {
        UpdateServer server = new UpdateServer(new File("stubs/server/www"), new File("target/engine/libcocos2dcpp.so"));
        server.start(new File("target/stub-tls.p12"));
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            long end = System.currentTimeMillis() + 30000;
            while (activity.findViewById(R.id.ListViewRight) == null && System.currentTimeMillis() < end) {
                // Unlike on a device, Robolectric's main looper runs posted work only when idled,
                // so the screen would never change without this.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (activity.findViewById(R.id.ListViewRight) == null) {
                System.out.println("The agent list did not come up; requests seen: " + server.requests);
                return;
            }
            System.out.println("==== 神途: " + ((TextView) activity.findViewById(R.id.LabelAppVersion)).getText()
                    + "  " + ((TextView) activity.findViewById(R.id.LabelSoVersion)).getText());
            print("groups", ((ListView) activity.findViewById(R.id.ListViewCenter)).getAdapter());
            print("agents of the first group", ((ListView) activity.findViewById(R.id.ListViewRight)).getAdapter());
        } finally {
            server.stop();
        }
    }

    private static void print(String title, ListAdapter adapter) {
        System.out.println("---- " + title);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tv = (TextView) adapter.getView(i, null, null).findViewById(R.id.TextTitle);
            System.out.println("  " + tv.getText());
        }
    }
}
