/*
 * Robolectric tests that run the app's flows against StubServer. They cover bundle download and
 * unzip, market pushes through SignalaService to notifications and the page, hub group membership
 * and rejoining after a server restart, and chat through ChatHub. Each test gets a new temporary
 * bundle folder and a new server, and the server is stopped afterwards. The server and the hub
 * connections use real threads while Robolectric's main looper stays paused. To let both posted UI
 * work and delayed retries run, await alternates short real sleeps with advancing the looper
 * clock.
 */
package com.obvotor.chongmai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.obvotor.chongmai.activty.MainActivity;
import com.obvotor.chongmai.service.SignalaService;
import com.obvotor.chongmai.signal.BaseHub;
import com.obvotor.chongmai.signal.hub.NNHub;
import com.obvotor.chongmai.util.SharedPreferencesUtil;
import com.zsoft.signala.hubs.HubOnDataCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** The jobs of the app, each through its own code and the stub server on 127.0.0.1:80. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * The test reads unzipped bundle files directly at this absolute path.
     */
    private static final String APP_DIR = "/data/data/com.obvotor.chongmai/";
    private final Application app = RuntimeEnvironment.getApplication();
    private File bundles;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test serves bundles from its own empty folder, so the version answer depends only
        // on the zips that test writes.
        bundles = Files.createTempDirectory("bundles").toFile();
        server = new StubServer(bundles);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Waits for condition, running what the main looper has due and moving its clock 1 s a step. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 300 steps, which is about 15 s of real time and 300 s of looper time, before the
        // final assert fails.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertTrue(condition.getAsBoolean());
    }

    private static String lastUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    private static MainActivity.PageInterface page(MainActivity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Gets the object MainActivity registered as "android". Calls through it run on the test
        // thread, so invoke's posted work runs only when the main looper is idled.
        return (MainActivity.PageInterface) shadowOf(webView).getJavascriptInterface("android");
    }

    private long count(String callPrefix) {
        // Each call is recorded as the method name followed by its JSON arguments, for example
        // regGroup["g1","…"]. The prefix regGroup["g1" therefore matches any connection joining
        // g1.
        return server.calls.stream().filter(call -> call.startsWith(callPrefix)).count();
    }

    @Test
    public void startDownloadsUnzipsAndLoadsTheNewBundle() throws Exception {
        // The name 2.1.zip makes the server report version 2.1. The single entry lies under folder
        // 2.1, which is the folder the activity is expected to load.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(bundles, "2.1.zip")))) {
            zip.putNextEntry(new ZipEntry("2.1/index.html"));
            zip.write("<html>2.1</html>".getBytes("UTF-8"));
        }
        String index = "file://" + APP_DIR + "2.1/index.html";
        MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> index.equals(lastUrl(first)));
        assertEquals("<html>2.1</html>", new String(Files.readAllBytes(new File(APP_DIR + "2.1/index.html").toPath()), "UTF-8"));
        assertEquals("2.1", SharedPreferencesUtil.getPreferences(app, "versionCode"));

        // Deleting the zip lets the second launch show whether a download happened. The test
        // expects no new 2.1.zip, because the stored version already matches.
        File downloaded = new File(APP_DIR + "2.1.zip");
        assertTrue(downloaded.delete());
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> index.equals(lastUrl(second)));
        assertFalse(downloaded.exists());

        // With the server gone the version check cannot succeed, and the test expects an "error"
        // toast.
        server.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> "error".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void marketPushesReachThePageAndTheNotificationAcrossAServerRestart() throws Exception {
        SignalaService service = Robolectric.buildService(SignalaService.class).create().get();
        // Routes the activity's bindService to this service instance, so the test can read that
        // service's notifications.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SignalaService.class), service.onBind(null));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Two joins of g1 plus one with an empty id. The later assertion expects exactly one
        // regGroup call in all, so neither the repeat nor the empty id may reach the server.
        page(activity).invoke("g1");
        page(activity).invoke("g1");
        page(activity).invoke("");
        await(() -> count("regGroup[\"g1\"") == 1);
        // The sleep and a 3 s looper jump give any queued or retried registration a chance to be
        // sent before counting.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(Arrays.asList(1L, 1L), Arrays.asList(count("regGroup"), count("regGroup[\"g1\"")));

        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        String news = "{\"type\":30000,\"content\":\"new order\"}";
        // push returns the number of connections that got the message. A value of 1 means the
        // service's hub is the only member of g1.
        assertEquals(1, server.push("g1", "ClientToSend", news));
        await(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("new order", shadowOf(notification).getContentText());
        // The tap intent must carry the whole pushed JSON as "content", which MainActivity passes
        // to the page once it has loaded.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(news, tap.getStringExtra("content"));

        server.push("g1", "backconn", "{\"type\":10000}");
        // A backconn push reaches the page through MainActivity.backid as a quoted JavaScript
        // string.
        await(() -> "javascript:backid(\"{\\\"type\\\":10000}\")".equals(lastUrl(activity)));
        server.push("g1", "backconn", "50% off");
        // The % in the payload arrives as %25 inside the javascript: URL.
        await(() -> "javascript:backid(\"50%25 off\")".equals(lastUrl(activity)));

        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        WebView webView = opened.findViewById(R.id.webView);
        // The test calls onPageFinished itself to trigger delivery of the notification content.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///index.html");
        // opened resumed last, so it is in shown and backid targets its WebView.
        assertEquals("javascript:backid(\"{\\\"type\\\":30000,\\\"content\\\":\\\"new order\\\"}\")", lastUrl(opened));

        // Server restart: the test expects the service's hub to notice the loss and to join g1
        // again on the new server, whose calls list starts empty.
        server.stop();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        server = new StubServer(bundles);
        // Three checks come before the new hub can have connected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Exactly one regGroup for g1 on the new server shows that the rejoin happened once.
        await(() -> count("regGroup[\"g1\"") == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A delivery count of 1 means the new connection, not the dead one, is in g1. The message
        // is expected on opened, the last resumed activity.
        assertEquals(1, server.push("g1", "backconn", "again"));
        await(() -> "javascript:backid(\"again\")".equals(lastUrl(opened)));
    }

    @Test
    public void aHubLeavesAGroupAndKeepsItsConnectionRules() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // The same callback serves both of the hub's data handlers, so received collects first
        // arguments from either one.
        HubOnDataCallback callback = args -> received.add(args.optString(0));
        // Counts of connected and disconnected events. The end of the test expects one of each.
        int[] edges = new int[2];
        NNHub hub = new NNHub(app, callback, callback);
        hub.setHubConnectListener(new BaseHub.HubConnectListener() {
            public void onConnected() {
                edges[0]++;
            }

            public void onDisConnected() {
                edges[1]++;
            }
        });
        // The test expects the hub to refuse a direct regGroup call, returning false, so that
        // groups are joined only through invoke(group).
        assertFalse(hub.invoke("regGroup", Arrays.asList("g4", "x")));
        hub.invoke("g4");
        await(() -> count("regGroup[\"g4\"") == 1);
        assertEquals(1, server.push("g4", "backconn", "in"));
        await(() -> received.contains("in"));
        // After outvoke the server must have removed the membership, so a push to g4 reaches 0
        // connections.
        hub.outvoke("g4");
        await(() -> count("outGroup[\"g4\"") == 1);
        assertEquals(0, server.push("g4", "backconn", "out"));

        // An unknown method is accepted locally, but the server answers with E. After the looper
        // advances 10 s, one retry is expected, making two calls. After stop, no further call is
        // expected even 30 s later.
        assertTrue(hub.invoke("noSuchMethod", Arrays.asList("a")));
        await(() -> count("noSuchMethod") == 1);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> count("noSuchMethod") == 2);
        Thread.sleep(300);
        hub.stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        assertEquals(2, count("noSuchMethod"));
        // The hub must report not connected, with its connect and disconnect listeners each fired
        // exactly once.
        assertFalse(hub.isConnected());
        assertEquals(Arrays.asList(1, 1), Arrays.asList(edges[0], edges[1]));
    }

    @Test
    public void thePageChatsThroughTheChatHub() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until ChatHub logs "Connected" so the message is not sent on a hub that has not
        // connected yet.
        await(() -> ShadowLog.getLogsForTag("ChatHub").stream().anyMatch(log -> log.msg.equals("Connected")));
        page(activity).sendMsg("v1", "v2", "v3", "v4", "v5", "v6", "v7", "v8", "v9", "v10", "v11", "v12");
        String values = "[\"v1\",\"v2\",\"v3\",\"v4\",\"v5\",\"v6\",\"v7\",\"v8\",\"v9\",\"v10\",\"v11\",\"v12\"]";
        // The twelve arguments are recorded in order. The server echoes them to each chat
        // connection as receivesendMsg, and ChatHub is expected to log them as the same JSON
        // array.
        await(() -> server.calls.contains("sendMsg" + values));
        await(() -> ShadowLog.getLogsForTag("ChatHub").stream().anyMatch(log -> log.msg.equals(values)));
    }
}
