/*
 * Runs the app as a launch would and saves a picture of the first screen. It starts the stub
 * server on a free port, resolves the launcher activity through the package manager and lets
 * pending work settle. It then draws the window and any open dialog into one PNG.
 */
package com.belredor.zuimei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.belredor.zuimei.storage.AppState;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The start command (README): starts the stub server, launches the MAIN/LAUNCHER activity as the
 * platform does and writes what the screen shows to target/screen.png. Asserts nothing; kept out
 * of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        AppState.server = server.url();
        Context context = RuntimeEnvironment.getApplication();
        // Resolving MAIN/LAUNCHER within this package picks whichever activity the manifest marks
        // as the launcher.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(context, info.activityInfo.name);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // The sleep gives replies on other threads time to post, and idling then runs what they
        // queued before the screen is drawn.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View top = dialog.getWindow().getDecorView();
            // A showing dialog is drawn over a black wash at alpha 120 of 255 and centred by half
            // the size difference, so a 1080 px window and a 900 px dialog give a shift of 90.
            canvas.drawARGB(120, 0, 0, 0);
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screen written to " + out.getAbsolutePath() + ", stub server at " + server.url());
        server.stop();
    }
}
