package com.bellerix.q13052203;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.vee.easyplay.service.EasyPlayService;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;

/** The part of Android that Robolectric leaves to its caller, for the start and the tests. */
public class Host {

    /** A phone in the user's hand: external storage mounted, the screen in touch mode (lists keep no selection). */
    public static void prepareDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    /**
     * Creates the services the app started, and lets background work post to the main looper while
     * the main looper's clock runs as fast as the real one.
     */
    @SuppressWarnings("unchecked")
    public static void settle(int millis) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The bound is inclusive, so settle(600) runs 13 rounds of 50 ms and settle(0) runs
        // exactly one.
        for (int waited = 0; waited <= millis; waited += 50) {
            Intent intent;
            // Starting a service here only records its intent, so this drains the record and
            // creates each service. Services started from startCommand are caught in the same
            // round.
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // The intent must name its component; an intent without one would stop here with a
                // NullPointerException.
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            }
            // Moves the main looper's clock 50 ms and runs what falls due. The sleep below gives
            // real background threads the same 50 ms, so the two clocks keep pace.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Runs what background threads posted during the last sleep, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs package pkg with a launcher activity pkg.Main, as the package manager would list it. */
    public static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        android.content.pm.PackageManager manager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(manager).installPackage(info);
        ResolveInfo main = new ResolveInfo();
        main.activityInfo = new ActivityInfo();
        main.activityInfo.packageName = pkg;
        main.activityInfo.name = pkg + ".Main";
        // The resolve entry, not the PackageInfo, gives pkg.Main as the activity to start for pkg.
        shadowOf(manager).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).setPackage(pkg), main);
    }

    /** Starts a tab's content from the intent its tab holds, as Android's TabHost would. */
    public static <T extends Activity> T tab(Activity tabActivity, String tag, Class<T> screen) throws Exception {
        TabHost tabs = (TabHost) tabActivity.findViewById(android.R.id.tabhost);
        // The tag must name a tab already added to the host.
        Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        T activity = Robolectric.buildActivity(screen, content).setup().get();
        // The screen is built outside the TabHost, so its loading is let run here.
        settle(600);
        return activity;
    }

    /** Lets background work run until done holds, for millis at the most. */
    public static void until(java.util.function.BooleanSupplier done, int millis) throws Exception {
        // done is checked before each 50 ms round, so nothing runs if it already holds; until(d,
        // 500) runs at most 10 rounds.
        for (int waited = 0; waited < millis && !done.getAsBoolean(); waited += 50) {
            settle(0);
        }
    }

    /** The middle colour of easygame_ding.png, the image that the tests' image hosts serve. */
    public static final int DING_PINK = 0xFFE91E63;

    /** The colour in the middle of view as it draws on screen. */
    public static int shownColour(View view) {
        // The view must be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(view.getWidth(), view.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        // For a 100 x 40 view this reads the pixel at (50, 20).
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** The texts of the shown text views and buttons below root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A hidden group is skipped whole, so its children never count even when they are visible
        // themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextViews, so they are taken too; empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** An HTTP server on this machine (port 0: any) answering each path with body(path), 404 for null. */
    public static HttpServer serve(int port, java.util.function.Function<String, byte[]> body) throws Exception {
        // Port 0 gives a free port, read back through getAddress().getPort(); a backlog of 0 takes
        // the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.apply(exchange.getRequestURI().getPath());
            // A length of -1 sends no body. An empty array gives 0, which the server takes as
            // chunked output, not as an empty body.
            exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
            OutputStream out = exchange.getResponseBody();
            if (bytes != null) {
                out.write(bytes);
            }
            // Closing ends the exchange and is needed for a 404 too.
            out.close();
        });
        // With no executor set, requests are handled one at a time.
        server.start();
        return server;
    }

    /**
     * A download server on this machine: serves payload for every /apps/ path, from the Range start
     * when one is asked (recorded in ranges), in 4 KiB pieces with delayMs between them; with a
     * halfway latch, a transfer holds at the middle of the payload until the latch opens. With
     * ranges null, it sends the whole payload every time, with no length.
     */
    public static HttpServer fileServer(final byte[] payload, final int delayMs, final List<String> ranges,
            final java.util.concurrent.CountDownLatch halfway) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps/", exchange -> {
            // With ranges null, any Range header is ignored.
            String range = ranges == null ? null : exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            if (range != null) {
                ranges.add(range);
                // Takes only the start of "bytes=N-": "bytes=4096-" gives 4096.
                from = Integer.parseInt(range.substring("bytes=".length(), range.indexOf('-')));
            }
            // 0 sends chunked output with no length. E.g. 10000 bytes asked from 4096 declares
            // 5904.
            exchange.sendResponseHeaders(range == null ? 200 : 206, ranges == null ? 0 : payload.length - from);
            OutputStream out = exchange.getResponseBody();
            try {
                // Pieces count from the range start, not from 0.
                for (int i = from; i < payload.length; i += 4096) {
                    // For 10000 bytes, the pieces at 0 and 4096 go at once and the piece at 8192
                    // waits. An open latch passes at once, and after 10 seconds the transfer goes
                    // on anyway.
                    if (halfway != null && i >= payload.length / 2) {
                        halfway.await(10, java.util.concurrent.TimeUnit.SECONDS);
                    }
                    out.write(payload, i, Math.min(4096, payload.length - i));
                    out.flush();
                    Thread.sleep(delayMs);
                }
                out.close();
            } catch (Exception e) {
                // A client that drops mid-transfer makes a write throw; the exchange is closed,
                // not rethrown.
                exchange.close();
            }
        });
        // Each transfer gets its own thread, so a held or slow one does not block a resumed
        // request.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    /** Points the EasyPlayService stand-in at a copy of its catalog whose apps download from server. */
    public static void downloadsFrom(HttpServer server) throws Exception {
        useCatalog("http://download.example/", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Points the EasyPlayService stand-in at a copy of its catalog with text replaced. */
    public static void useCatalog(String text, String replacement) throws Exception {
        InputStream in = EasyPlayService.class.getResourceAsStream("catalog.json");
        // Every occurrence of text is replaced.
        String catalog = new String(in.readAllBytes(), "UTF-8").replace(text, replacement);
        in.close();
        File file = File.createTempFile("catalog", ".json");
        // Each call makes a new file and so a new path, which makes getEasyPlayService load the
        // catalog again.
        file.deleteOnExit();
        Files.write(file.toPath(), catalog.getBytes("UTF-8"));
        System.setProperty("easyplay.catalog", file.getPath());
    }
}
