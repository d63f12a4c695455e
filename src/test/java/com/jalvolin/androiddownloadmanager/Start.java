/*
 * Runs Main once under Robolectric as a manual launcher rather than as an assertion. Setup picks
 * the intent from a system property, clears the policy dialog and answers the permission prompt.
 * It then polls the download database while idling the main looper, so finished work reaches the
 * screen. Finally it reads the visible rows and the download folder, and renders the decor view to
 * a PNG; NATIVE graphics mode is what lets that drawing produce real pixels.
 */
package com.jalvolin.androiddownloadmanager;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Starts the app as a phone would: mvn test -Dtest=Start [-Durl=http://127.0.0.1:8000/file].
 * Main is launched from the launcher, or with the link as a browser hands one over; the storage
 * permission is granted when asked and the first-run policy accepted. It waits until no download
 * runs, prints the screen and writes it to target/start.png. It is not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // With no -Durl, the property is empty and the launcher intent is built instead of a VIEW
        // intent.
        String url = System.getProperty("url", "");
        Intent intent = url.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();

        // No dialog is shown when the policy was already accepted, so both null and a hidden
        // dialog are skipped.
        AlertDialog policy = (AlertDialog) ShadowDialog.getLatestDialog();
        if (policy != null && policy.isShowing()) policy.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted, so a permission request made after accepting is visible
        // on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A null request means Main asked for nothing; otherwise the grant is recorded and the
        // callback is invoked, since Robolectric answers neither by itself.
        if (request != null) {
            shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }

        DownloadDB downloadDB = new DownloadDB(main);
        // Polls every 100 ms for at most 120 s; the sleep sits in the update clause, so the first
        // check happens at once. On timeout the dump proceeds anyway.
        for (long end = System.currentTimeMillis() + 120000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            // Robolectric's main looper runs posted work only when idled, so without this,
            // progress and completion callbacks would never reach the UI or the database.
            shadowOf(Looper.getMainLooper()).idle();
            boolean running = false;
            for (HashMap<String, Object> item : downloadDB.getItems())
                running |= item.get("status").equals(Main.PREPARING) || item.get("status").equals(Main.DOWNLOADING);
            if (!running) break;
        }
        // A last idle applies any updates posted after the final status check, before the screen
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + ((TextView) main.findViewById(R.id.txtDownloadsTitle)).getText());
        LinearLayout rows = main.findViewById(R.id.linearDownload);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            // Children of the list without a name view are not download rows and are skipped.
            if (row.findViewById(R.id.txtName) == null) continue;
            System.out.println(((TextView) row.findViewById(R.id.txtName)).getText() + " | "
                    + ((ProgressBarText) row.findViewById(R.id.pbtDownload)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.txtInfo)).getText());
        }
        File[] files = Utils.getFolderDownload().listFiles();
        for (File file : files) System.out.println(file + " " + file.length() + " bytes");

        View window = main.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The relative path resolves against Maven's working directory, so the image lands in the
        // build's target folder.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: target/start.png");
    }
}
