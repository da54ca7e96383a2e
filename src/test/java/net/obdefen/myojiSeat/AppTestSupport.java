package net.obdefen.myojiSeat;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/** Helpers for the tests and the start: the stub server (stubs/server) and the app's background work. */
final class AppTestSupport {
    static final Path STUB_SERVER_DIR = Path.of("target", "stub-server");

    private AppTestSupport() {
    }

    /** Waits until Maven's stub server has made its certificate and answers on 443. */
    static void awaitStubServer() throws Exception {
        long end = System.currentTimeMillis() + 60_000;
        while (true) {
            if (Files.exists(STUB_SERVER_DIR.resolve("stub.p12"))) {
                try (Socket socket = new Socket("localhost", 443)) {
                    return;
                } catch (IOException notYet) {
                    // still starting
                }
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("stub server did not start (stubs/server/StubServer.java)");
            }
            Thread.sleep(200);
        }
    }

    /** Runs the main looper until every AsyncTask has finished and nothing is left to run. */
    static void settle() throws InterruptedException {
        waitUntil(() -> {
            ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Idles the main looper until the condition holds twice in a row (10 s at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        int held = 0;
        while (held < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            held = condition.getAsBoolean() ? held + 1 : 0;
            Thread.sleep(50);
        }
    }

    /** What the stub server recorded in the named log, "" before its first line. */
    static String stubLog(String name) throws IOException {
        Path log = STUB_SERVER_DIR.resolve(name);
        return Files.exists(log) ? Files.readString(log, StandardCharsets.UTF_8) : "";
    }
}
