package ru.solriza.balda;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import gameserver.GameServer;

/**
 * The host's part for the tests: the device id every real device has, tasks run in turn, and the
 * dictionary loaded afresh for each test.
 */
public final class Host {
    private static GameServer server;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void prepare() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        android.provider.Settings.Secure.putString(app().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The Library singleton outlives a test: make the next load() read everything again.
        Field loaded = Library.class.getDeclaredField("isLoaded");
        loaded.setAccessible(true);
        loaded.set(Library.getInstance(), false);
    }

    /** Starts the game server stand-in once and points the app at it. */
    public static GameServer server() throws Exception {
        if (server == null) {
            server = GameServer.start(0);
        }
        Settings.getInstance().setServerUrl(app(), server.url());
        return server;
    }

    /** Points the app at a server on this machine that gives every request the same reply. */
    public static void replying(String reply) throws Exception {
        HttpServer fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fixed.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        Settings.getInstance().setServerUrl(app(), "http://127.0.0.1:" + fixed.getAddress().getPort() + "/");
    }

    /** Points the app at a port on this machine where nothing listens. */
    public static void noServer() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Settings.getInstance().setServerUrl(app(), "http://127.0.0.1:" + port + "/");
    }

    public static void loadDictionary(int type) {
        Library.getInstance().load(type, app());
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    public static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    public static void clickItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent.getComponent());
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
