package com.bellerix.q13052203;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.bellerix.q13052203.arrow.ArrowBtnForList;

import com.bellerix.q13052203.game.GameConstants;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import statserver.StatServer;

/**
 * Starts the app inside Robolectric as Android would (README): opens the activity that
 * -Dapp.main names, does the host's part, prints the texts on screen and writes target/screen.png.
 * With -Dapp.download=true it serves the apps' downloads on this machine and taps the first row's
 * download button.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static ArrowBtnForList firstDownloadButton(View view) {
        if (view instanceof ArrowBtnForList) {
            return (ArrowBtnForList) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ArrowBtnForList found = firstDownloadButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void start() throws Exception {
        StatServer stat = new StatServer(Integer.getInteger("stat.port"));
        stat.start();
        try {
            Host.mountStorage();
            stat.add("q13052203", Integer.getInteger("stat.installs", 0));
            boolean download = Boolean.getBoolean("app.download");
            if (download) {
                Host.downloadsFrom(Host.fileServer(new byte[64 * 1024], 2, new java.util.ArrayList<String>()));
            }
            Class<? extends Activity> main = Class.forName(System.getProperty("app.activity")).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main).setup().get();
            Host.settle(4000);
            View screen = activity.getWindow().getDecorView();
            if (download) {
                ArrowBtnForList button = firstDownloadButton(screen);
                button.getDownloadButton().performClick();
                Host.settle(3000);
                File dir = new File(Environment.getExternalStorageDirectory(), "GameDownLoadDir");
                for (File file : dir.listFiles()) {
                    System.out.println("== downloaded " + file.getName() + ": " + file.length() + " bytes");
                }
            }
            System.out.println("== " + main.getSimpleName() + " ==");
            for (String text : Host.texts(screen)) {
                System.out.println(text);
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog ==");
                for (String text : Host.texts(dialog.getWindow().getDecorView())) {
                    System.out.println(text);
                }
            }
            if (ShadowToast.getTextOfLatestToast() != null) {
                System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
            }
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("== screen written to " + png.getPath() + " (" + GameConstants.defaultMode + ")");
        } finally {
            stat.stop();
        }
    }
}
