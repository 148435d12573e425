/*
 * Base class for Robolectric tests that run MainActivity against a StubServer on loopback. Before
 * each test, startServer starts the server and routes plain HTTP to it through the JVM proxy
 * properties. It also writes onesdk_config.json, whose server_path is the server's URL, into the
 * app's external files directory. After each test, stopServer destroys any launched activity,
 * stops the server and restores the time zone that setLocalTime may have changed. Test bodies call
 * start or launch, then wait with waitFor and its helpers, which drain the main looper between
 * polls so that work posted from background threads gets to run.
 */
package com.herocraft.game.free.superfarmers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.mgame.onesdk.OneSDK;
import com.baidu.mgame.onesdk.manager.PreventAddictionManager;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/**
 * Runs the program as its host does: the stub server on loopback, the JVM proxy and
 * onesdk_config.json pointing at it, permissions granted, MainActivity started.
 */
public abstract class Harness {
    /**
     * Granted by start, and passed by subclasses to onRequestPermissionsResult as the permissions
     * that were answered.
     */
    public static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Replaced in each test by startServer. Tests may edit its data before launching the app to
     * change what the server answers.
     */
    protected StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * JUnit builds a new instance for each test, so this holds the zone in force before that test
     * ran.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        server = new StubServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.port());
        // Asks the default ProxySelector for a proxy to an outside HTTP URI. The assertion fails
        // the test before any app code runs unless the properties set above take effect.
        List<Proxy> proxies = ProxySelector.getDefault().select(URI.create("http://203.0.113.10:8080/"));
        assertEquals(InetSocketAddress.createUnresolved("127.0.0.1", server.port()), proxies.get(0).address());
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The directory may not exist yet, and the FileWriter below would fail without it.
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, "onesdk_config.json"))) {
            // Written before the test body launches the activity, so the program reads a
            // server_path that points at the stub server.
            writer.write("{\"is_debug\":true,\"server_path\":\"" + server.url() + "\"}");
        }
    }

    @After
    public void stopServer() {
        // The controller stays null when a test never launched the activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.stop();
        TimeZone.setDefault(zone);
    }

    /** Starts MainActivity with every permission granted and waits for init. */
    protected void start() {
        // Permissions are granted before launch so the activity has them from creation.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        launch();
        // Blocks for up to 10 seconds until the init callback has been logged.
        waitForLog("MainActivity", "onCallBack 1 初始化成功");
    }

    protected void launch() {
        // setup() drives the activity through create, start and resume. A second launch replaces
        // both fields, so later calls act on the new activity.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    protected static void idle() {
        // Runs only the tasks already due on the main looper. It does not wait for background
        // threads, which is what waitFor is for.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(String what, Callable<Boolean> condition) {
        // The deadline is 10 seconds of wall-clock time, polled about every 10 ms.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // The looper is drained before each check so that callbacks posted from other
                // threads have run.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // An exception thrown by the condition ends the wait at once as a test failure.
            throw new AssertionError(e);
        }
        fail("timed out waiting for " + what + "; log: " + ShadowLog.getLogs().size());
    }

    protected static void waitForLog(final String tag, final String text) {
        waitFor(tag + ": " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The tag's whole log is checked on each poll, so a line logged before the wait
                // began also counts.
                return hasLog(tag, text);
            }
        });
    }

    protected static boolean hasLog(String tag, String text) {
        return count(logs(tag), text) > 0;
    }

    protected static List<String> logs(String tag) {
        List<String> list = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            list.add(item.msg);
        }
        return list;
    }

    protected static int count(List<String> lines, String text) {
        int n = 0;
        for (String line : lines) {
            // Counts lines, not occurrences: a line that holds the text twice counts once.
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    /**
     * True when parts is empty. For example, "x?action=paylimit&period=single" with
     * "action=paylimit" and "period=single" gives true.
     */
    protected static boolean containsAll(String text, String... parts) {
        for (String part : parts) {
            if (!text.contains(part)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the program with no startup popups, waits for the anti-addiction manager it creates
     * and for that manager's verification page, and returns the manager.
     */
    protected PreventAddictionManager startWithoutPopups() throws Exception {
        // The popup list holds only one entry, and that entry is closed.
        server.data.put("popups", new JSONObject("{\"list\":[{\"is_open\":\"0\"}]}"));
        start();
        // The manager appears some time after init, so the test polls for it.
        waitFor("the manager", () -> OneSDK.getAddictionManager() != null);
        // The empty action only waits: the verification page has to open by itself after page
        // resets the shown-dialog record.
        page(() -> { }, "action=authenticate");
        return OneSDK.getAddictionManager();
    }

    /** Runs the action and waits for a web dialog whose URL holds every text. */
    protected static void page(Runnable action, String... texts) {
        // After the reset, only a dialog shown from here on can end the wait.
        ShadowDialog.reset();
        action.run();
        waitFor("page " + String.join(" ", texts), () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // A dialog without a WebView is skipped before its URL is read.
            return dialog != null && webView(dialog) != null && containsAll(url(dialog), texts);
        });
    }

    /** Waits for a request to the stub server whose path and body hold every given text. */
    protected String waitForRequest(final String... texts) {
        // A one-element array lets the anonymous Callable hand the matched line back out.
        final String[] found = new String[1];
        waitFor("request " + String.join(" ", texts), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll scans the whole server log from its start, so a request made before
                // this call also matches, and the earliest matching line is returned.
                for (String line : server.log) {
                    if (containsAll(line, texts)) {
                        found[0] = line;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Sets the default time zone so that the local clock reads hour:minute now. */
    protected static void setLocalTime(int hour, int minute) {
        // Minutes since UTC midnight: milliseconds divided by 60000 give minutes since the epoch,
        // and the remainder by 1440 gives the minute of the day.
        long utcMinutes = System.currentTimeMillis() / 60000 % 1440;
        // Java's % can be negative, so 1440 is added and the remainder taken again. For example,
        // at 23:30 UTC (1410) with 01:00 wanted (60): 60 - 1410 = -1350, then -1350 + 1440 = 90,
        // which gives GMT+01:30.
        int offset = (int) (((hour * 60 + minute - utcMinutes) % 1440 + 1440) % 1440);
        // Moves the offset into -719..720 minutes. For example, at 02:00 UTC with 20:00 wanted,
        // 1080 becomes -360, which gives GMT-06:00.
        if (offset > 720) {
            offset -= 1440;
        }
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d", offset < 0 ? "-" : "+",
                Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // A depth-first search that checks the root itself first and returns the first match in
        // child order, or null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T view = find(((ViewGroup) root).getChildAt(i), type);
                if (view != null) {
                    return view;
                }
            }
        }
        return null;
    }

    protected static WebView webView(Dialog dialog) {
        // Searches the dialog's whole window, not just its content view.
        return find(dialog.getWindow().getDecorView(), WebView.class);
    }

    protected static String url(Dialog dialog) {
        // The URL last passed to loadUrl on the first WebView found in the dialog.
        return shadowOf(webView(dialog)).getLastLoadedUrl();
    }
}
