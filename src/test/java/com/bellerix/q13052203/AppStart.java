/*
 * Runs the app in Robolectric and prints what it shows instead of asserting. It starts a
 * StatServer on the stat.port property with this package's install count, prepares the device
 * through Host, launches the activity named by the app.activity property, then prints every
 * on-screen text and renders the screen to target/screen.png. The app.download and app.detail
 * flags add a download from a local file server and a tour of the first row's detail tabs. A
 * showing dialog and the latest toast are reported too, and the stat server is stopped however the
 * run ends.
 */
package com.bellerix.q13052203;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bellerix.q13052203.activity.GameDetail_Activity;
import com.bellerix.q13052203.activity.GameDetail_Tab1Activity;
import com.bellerix.q13052203.activity.GameDetail_Tab2Activity;
import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.ArrowBtnForList;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import statserver.StatServer;

/**
 * Starts the app inside Robolectric as Android would (README): opens the activity that
 * -Dapp.main names, does the host's part, prints the texts on screen and writes target/screen.png.
 * With -Dapp.download=true it serves the apps' downloads on this machine and taps the first row's
 * download button; with -Dapp.detail=true it taps the first list row and shows the game's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /**
     * Depth-first search, parent before children, for the first view of the given type. A ListView
     * counts only when its adapter is a HeaderViewListAdapter wrapping an AppListAdapter, so other
     * lists are passed over and searched into instead. Returns null when nothing matches.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view) && !(view instanceof ListView && !(((ListView) view).getAdapter() instanceof android.widget.HeaderViewListAdapter
                && ((android.widget.HeaderViewListAdapter) ((ListView) view).getAdapter()).getWrappedAdapter() instanceof AppListAdapter))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void show(String name, View screen, String png) throws Exception {
        System.out.println("== " + name + " ==");
        for (String text : Host.texts(screen)) {
            System.out.println(text);
        }
        // The bitmap takes the screen's laid-out size, so the view must already be measured and
        // laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // two frames a second apart, stamped with the frame time as Android's draw pass does: the
        // first starts the scrolls and animations that wait for a frame, the second shows them done
        for (int frame = 0; frame < 2; frame++) {
            Host.settle(frame * 1000);
            // Before each draw, the drawing time on the view's attach info is set to the current
            // uptime, so time-driven drawing sees this frame's clock.
            ReflectionHelpers.setField(ReflectionHelpers.getField(screen, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            screen.draw(new Canvas(bitmap));
        }
        // The target directory must already exist; FileOutputStream does not create it.
        FileOutputStream out = new FileOutputStream(new File(png));
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== written to " + png);
    }

    @Test
    public void start() throws Exception {
        StatServer stat = new StatServer(Integer.getInteger("stat.port"));
        stat.start();
        try {
            Host.prepareDevice();
            // Registers this game id with the install count from the stat.installs property, or 0
            // when it is unset.
            stat.add("q13052203", Integer.getInteger("stat.installs", 0));
            boolean download = Boolean.getBoolean("app.download");
            if (download) {
                // Serves 64 KiB of zero bytes, points downloads at that server and passes no
                // latch.
                Host.downloadsFrom(Host.fileServer(new byte[64 * 1024], 2, new java.util.ArrayList<String>(), null));
            }
            // asSubclass throws ClassCastException when the property names a class that is not an
            // Activity.
            Class<? extends Activity> main = Class.forName(System.getProperty("app.activity")).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main).setup().get();
            // Settles for 4000 ms so that work posted during setup has run before the screen is
            // read.
            Host.settle(4000);
            View screen = activity.getWindow().getDecorView();
            if (activity instanceof MainActivity && (download || Boolean.getBoolean("app.detail"))) {
                // the rows are on the 热门 page: a user taps its tab label first
                activity.findViewById(R.id.text2).performClick();
                Host.settle(1000);
            }
            if (download) {
                // Only the first ArrowBtnForList in view order is tapped, which is the first
                // row's.
                first(screen, ArrowBtnForList.class).getDownloadButton().performClick();
                Host.settle(3000);
                // Every file in the download directory is printed with its size, so a finished
                // download of the served file shows 65536 bytes.
                for (File file : new File(Environment.getExternalStorageDirectory(), "GameDownLoadDir").listFiles()) {
                    System.out.println("== downloaded " + file.getName() + ": " + file.length() + " bytes");
                }
            }
            show(main.getSimpleName(), screen, "target/screen.png");
            // Only the most recent dialog is rendered, and only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                show("dialog", dialog.getWindow().getDecorView(), "target/dialog.png");
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (Boolean.getBoolean("app.detail")) {
                // first skips every ListView other than the app list, so child 0 here is the first
                // app's row.
                ListView list = first(screen, ListView.class);
                list.performItemClick(list.getChildAt(0), 0, 0);
                // Under Robolectric the row click only records the started intent, so the detail
                // activity is built from that intent by hand.
                Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                GameDetail_Activity detail = Robolectric.buildActivity(GameDetail_Activity.class, open).setup().get();
                Host.settle(600);
                show("detail", detail.getWindow().getDecorView(), "target/detail.png");
                // Host.tab switches the detail to the named tab and returns that tab's activity,
                // whose window is then rendered.
                show("summary", Host.tab(detail, "简介", GameDetail_Tab1Activity.class).getWindow().getDecorView(), "target/summary.png");
                show("comments", Host.tab(detail, "评论", GameDetail_Tab2Activity.class).getWindow().getDecorView(), "target/comments.png");
            }
        } finally {
            stat.stop();
        }
    }
}
