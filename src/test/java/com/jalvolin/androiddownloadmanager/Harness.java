/*
 * Base class for the Robolectric tests. serve() runs before each test: it resets the server knobs
 * and FileProvider's cache, and on first use it starts one HttpServer that stays up for the whole
 * JVM. Tests launch Main through start(), then inspect it through the helpers. Rows and their
 * views come from Main's layout, saved entries from a fresh DownloadDB, and files from the
 * download folder. The server runs off the test thread, so waitFor polls while keeping the main
 * looper idle, which lets posted UI updates run.
 */
package com.jalvolin.androiddownloadmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Starts Main as the phone does and serves files on 127.0.0.1: any path ending in .bin gets
 * CONTENT's first size bytes, answering Range with 206 while If-Range matches lastModified; one
 * ending in cut.bin announces size and closes after half of it; other paths get 404.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {

    /**
     * Filled once with i % 251, so chunks at different offsets differ and a misplaced or repeated
     * chunk shows up when bytes are compared.
     */
    static final byte[] CONTENT = new byte[20000];
    static HttpServer server;
    /**
     * The volatile knobs are set on the test thread and read by the server's handler threads.
     */
    static volatile String lastModified;
    static volatile int delay;
    static volatile int size;
    /**
     * Reply codes are kept in arrival order, so a test can check what the second request of a
     * download received.
     */
    static final List<Integer> replies = new CopyOnWriteArrayList<>();

    ActivityController<Main> controller;
    Main main;

    @Before
    public void serve() throws Exception {
        // Reset before each test, because tests change these values midway.
        lastModified = "Tue, 01 Dec 2026 10:00:00 GMT";
        delay = 0;
        size = CONTENT.length;
        replies.clear();
        // FileProvider keeps the roots it read in a static cache; each test has its own storage.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The server is static and started only once; later tests stop here after resetting the
        // knobs.
        if (server != null) return;
        for (int i = 0; i < CONTENT.length; i++) CONTENT[i] = (byte) (i % 251);
        // Port 0 lets the system pick a free port, and url() reads the real one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves several downloads at once; the default executor would handle each
        // exchange on the single dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            if (!exchange.getRequestURI().getPath().endsWith(".bin")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            // A Range start is honoured only when If-Range equals the current lastModified. For
            // example, "bytes=5000-" with a matching If-Range keeps only its digits, giving 5000.
            // A missing or stale header gives 0, which means a full 200 reply.
            int from = range != null && lastModified.equals(exchange.getRequestHeaders().getFirst("If-Range"))
                    ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
            exchange.getResponseHeaders().set("Last-Modified", lastModified);
            // The announced length is what remains: size 20000 from 5000 gives 15000 with a 206.
            exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
            replies.add(from > 0 ? 206 : 200);
            // cut.bin still announces the full remaining length but stops at half the size, e.g.
            // after 10000 of 20000 bytes.
            int end = exchange.getRequestURI().getPath().endsWith("cut.bin") ? size / 2 : size;
            try (OutputStream out = exchange.getResponseBody()) {
                // Writes 1000-byte chunks with delay milliseconds between them; a delay of 40
                // spreads 20000 bytes over about 0.8 s, which gives tests time to pause or cancel
                // midway.
                for (int i = from; i < end; i += 1000) {
                    out.write(CONTENT, i, Math.min(1000, size - i));
                    out.flush();
                    Thread.sleep(delay);
                }
            } catch (Exception e) {
            }
            // A handler that throws makes the server drop the connection.
            if (end < size) throw new IOException("cut short");
            exchange.close();
        });
        server.start();
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    /** Launches Main with the link, if any, and accepts the first-run policy. */
    Main start(String url, boolean grant) {
        // Granting before setup means Main already holds the storage permission when it first
        // handles the link.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With no link, Main is launched with ACTION_MAIN, as from the launcher.
        controller = Robolectric.buildActivity(Main.class, url == null ? new Intent(Intent.ACTION_MAIN) : view(url)).setup();
        main = controller.get();
        AlertDialog policy = dialog();
        // The policy dialog is shown only on first run, so the latest dialog may be absent or
        // already closed.
        if (policy != null && policy.isShowing()) click(policy, AlertDialog.BUTTON_POSITIVE);
        return main;
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The click posts work to the main looper; idling runs it before the caller checks the
        // result.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s, idling the looper on each pass so updates posted from
        // other threads reach the views.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    List<HashMap<String, Object>> items() {
        // A new DownloadDB reads what is saved in the table rather than Main's in-memory entries.
        return new DownloadDB(main).getItems();
    }

    Object status(int index) {
        return items().get(index).get("status");
    }

    View row(int index) {
        // Row n is the n-th child of linearDownload, in the order the entries were added.
        return ((LinearLayout) main.findViewById(R.id.linearDownload)).getChildAt(index);
    }

    String bar(int index) {
        return ((ProgressBarText) row(index).findViewById(R.id.pbtDownload)).getText();
    }

    String info(int index) {
        return ((TextView) row(index).findViewById(R.id.txtInfo)).getText().toString();
    }

    String title() {
        return ((TextView) main.findViewById(R.id.txtDownloadsTitle)).getText().toString();
    }

    void press(int index) {
        row(index).findViewById(R.id.btnPause).performClick();
        idle();
    }

    /** Long-presses a row and picks the item with this title from its context menu. */
    void menu(int index, String title) {
        // Builds the context menu directly, as a long press would, and fires every item whose
        // title matches.
        ContextMenuBuilder menu = new ContextMenuBuilder(main);
        main.onCreateContextMenu(menu, row(index), null);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(title)) main.onContextItemSelected(item);
        }
        idle();
    }

    static File file(String name) {
        return new File(Utils.getFolderDownload(), name);
    }

    /** Whether this process still holds the file open. */
    static boolean held(String name) throws Exception {
        // Lists this process's open descriptors under /proc, which exists only on Linux, and
        // compares canonical paths so a symlinked folder still matches.
        for (File fd : new File("/proc/self/fd").listFiles())
            if (fd.getCanonicalPath().equals(file(name).getCanonicalPath())) return true;
        return false;
    }

    static byte[] bytes(String name) throws Exception {
        return Files.readAllBytes(file(name).toPath());
    }
}
