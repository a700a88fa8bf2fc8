package com.belredor.zuimei;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belredor.zuimei.storage.AppState;
import com.belredor.zuimei.storage.Prefs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Shared by the tests: one stub server per run, fresh preferences per test, waiting on replies. */
public final class TestEnv {
    private static StubServer server;

    /** Starts the stub server once and points the app's one server setting at it. */
    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(0);
        }
        AppState.server = server.url();
        return server;
    }

    /** A server on this machine that answers every request with one status and JSON body; the app is pointed at it. */
    public static HttpServer answering(int status, String json) throws IOException {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        fake.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        AppState.server = "http://127.0.0.1:" + fake.getAddress().getPort();
        return fake;
    }

    /** Prefs keeps the first test's SharedPreferences in a static field; each test gets its own. */
    public static void resetPrefs() throws Exception {
        Field f = Prefs.class.getDeclaredField("prefs");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Runs the main looper until the condition holds (replies come from OkHttp's threads). */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
