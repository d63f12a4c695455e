/*
 * Drives Main end to end against the local server from Harness. Links arrive as VIEW intents,
 * through newIntent, or through the add dialog. Each test then waits on a row's bar or info text
 * and checks the saved status, the downloaded bytes and the reply codes. Options are set in the
 * default shared preferences before Main starts or before it resumes. Rows are looked up by index,
 * and they keep their index even after they are deleted or cleaned.
 */
package com.jalvolin.androiddownloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;

public class MainTest extends Harness {

    @Test
    public void startShowsMainScreenAndRestoresSavedDownloads() throws Exception {
        start(null, true);
        // With no entries, the title ends with the count "(0)".
        assertEquals("Downloads  (0)", title());
        NavigationView nav = main.findViewById(R.id.nav_view);
        assertEquals("Version: 1.0", ((TextView) nav.getHeaderView(0).findViewById(R.id.txtMenuSubtitle)).getText().toString());
        assertEquals("All", nav.getMenu().findItem(R.id.nav_all).getTitle().toString());
        assertTrue(((LinearLayout) main.findViewById(R.id.linearAds)).getChildAt(0) instanceof AdView);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification that Main posts at start, under NOTIFICATION_ALERTA_ID, reads
        // "running".
        assertEquals("running", shadowOf(notifications).getNotification(Main.NOTIFICATION_ALERTA_ID).extras.getString("android.text"));

        HashMap<String, Object> saved = new HashMap<>();
        saved.put("url", url("saved.bin"));
        saved.put("name", "saved.bin");
        saved.put("destination", file("saved.bin").getPath());
        saved.put("status", Main.PAUSED);
        // 2048 bytes show as 2.0 KB, and 1024 of 2048 as 50% with [1.0 KB] done.
        saved.put("length", 2048);
        saved.put("downloaded", 1024);
        saved.put("modified", "");
        // The entry is written straight into the table, so only a restart can make it appear as a
        // row.
        new DownloadDB(main).addItem(saved);
        // A full teardown makes the second start a new activity that rebuilds its rows from the
        // database.
        controller.pause().stop().destroy();
        start(null, true);
        assertEquals("saved.bin", ((TextView) row(0).findViewById(R.id.txtName)).getText().toString());
        assertEquals("Paused", bar(0));
        assertEquals("2.0 KB \t50% [1.0 KB]", info(0));
    }

    @Test
    public void policyAcceptIsRememberedAndCancelCloses() throws Exception {
        // Built without start() so that the policy dialog is left for the test to answer.
        Main first = Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        AlertDialog policy = dialog();
        assertEquals("Privacy Policy", shadowOf(policy).getTitle().toString());
        click(policy, AlertDialog.BUTTON_NEGATIVE);
        // Declining the policy finishes Main.
        assertTrue(first.isFinishing());

        start(url("policy.bin"), true);
        waitFor(() -> "Completed".equals(bar(0)));
        Cursor c = new DBApp(main, "downloadmanager", null, 2).getReadableDatabase().rawQuery("SELECT policy FROM config WHERE idconfig=1", null);
        c.moveToFirst();
        // Accepting stores "true" in config row 1.
        assertEquals("true", c.getString(0));
        AlertDialog accepted = dialog();
        Robolectric.buildActivity(Main.class, new Intent(Intent.ACTION_MAIN)).setup();
        // Once the flag is true, a later launch shows no dialog, so the latest dialog is still the
        // accepted one.
        assertSame(accepted, dialog());
    }

    @Test
    public void linkFromAnotherAppAsksPermissionThenDownloads() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest routes VIEW links to Main; singleTask makes later links reach the running
        // instance through newIntent.
        assertEquals(Main.class.getName(), pm.resolveActivity(view(url("x.bin")), 0).activityInfo.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, pm.getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), Main.class), 0).launchMode);

        start(url("link.bin"), false);
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Denying the request shows a toast and saves no entry.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(Words.get("permissiondenied"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, items().size());

        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answering the same request with a grant downloads the link that was waiting.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Completed".equals(bar(0)));
        assertArrayEquals(CONTENT, bytes("link.bin"));
        assertEquals(Main.COMPLETE, status(0));
        // 20000 bytes divided by 1024 gives 19.53 KB.
        assertEquals("19.53 KB \t100% [19.53 KB]", info(0));

        controller.newIntent(view(url("next.bin")));
        waitFor(() -> "Completed".equals(bar(1)));
        assertArrayEquals(CONTENT, bytes("next.bin"));
    }

    @Test
    public void addButtonOpensDialogThatRejectsBadUrlAndSavesGoodOne() throws Exception {
        start(null, false);
        // The add button asks for the permission first; the dialog appears only after it is
        // granted.
        main.findViewById(R.id.btnAdd).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog add = dialog();
        assertEquals(Words.get("adddownload"), shadowOf(add).getTitle().toString());

        ((EditText) shadowOf(add).getView()).setText("not a url");
        click(add, AlertDialog.BUTTON_POSITIVE);
        assertEquals("The URL is incorrect", ShadowToast.getTextOfLatestToast());
        // A rejected URL shows a toast and opens a new dialog for another try, instead of keeping
        // the old one.
        AlertDialog again = dialog();
        assertNotSame(add, again);
        assertTrue(again.isShowing());

        ((EditText) shadowOf(again).getView()).setText(url("added.bin"));
        click(again, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Completed".equals(bar(0)));
        assertEquals(Main.COMPLETE, status(0));
        assertEquals(url("added.bin"), items().get(0).get("url"));
    }

    @Test
    public void pauseThenResumeContinuesWithRange() throws Exception {
        // At 40 ms per 1000-byte chunk there is time to pause after more than 2000 bytes have
        // landed.
        delay = 40;
        start(url("slow.bin"), true);
        waitFor(() -> file("slow.bin").length() > 2000);
        press(0);
        waitFor(() -> "Paused".equals(bar(0)));
        assertEquals(Main.PAUSED, status(0));
        // A paused download no longer holds its file open.
        assertFalse(held("slow.bin"));

        delay = 0;
        menu(0, "Resume");
        waitFor(() -> "Completed".equals(bar(0)));
        assertArrayEquals(CONTENT, bytes("slow.bin"));
        // The second request sent Range together with a matching If-Range, so the server replied
        // 206 from the bytes already saved, and the joined file equals CONTENT.
        assertEquals(Integer.valueOf(206), replies.get(1));
    }

    @Test
    public void resumeAnsweredWith200StartsOver() throws Exception {
        delay = 40;
        start(url("changed.bin"), true);
        waitFor(() -> file("changed.bin").length() > 2000);
        menu(0, "Pause");
        waitFor(() -> "Paused".equals(bar(0)));

        // The file changed on the server and is now shorter than the part already on disk.
        delay = 0;
        // The new lastModified no longer matches If-Range, so the server sends the whole 1500
        // bytes with a 200. The file must be rewritten from the start, and 1500 / 1024 shows as
        // 1.46 KB.
        lastModified = "Wed, 02 Dec 2026 10:00:00 GMT";
        size = 1500;
        press(0);
        waitFor(() -> "Completed".equals(bar(0)));
        assertArrayEquals(Arrays.copyOf(CONTENT, size), bytes("changed.bin"));
        assertEquals("1.46 KB \t100% [1.46 KB]", info(0));
        assertEquals(Integer.valueOf(200), replies.get(1));
    }

    @Test
    public void cancelRestartOpenAndDeleteAnErroneousRow() throws Exception {
        delay = 40;
        start(url("c.bin"), true);
        waitFor(() -> file("c.bin").length() > 0);
        menu(0, "Cancel");
        // The CANCELLED status is saved at once, but the bar shows "Cancelled" only after the
        // running transfer stops; the sleep gives it that time.
        assertEquals(Main.CANCELLED, status(0));
        Thread.sleep(300);
        waitFor(() -> "Cancelled".equals(bar(0)));

        delay = 0;
        // Pressing a cancelled row restarts it from the beginning.
        press(0);
        waitFor(() -> "Completed".equals(bar(0)));
        assertArrayEquals(CONTENT, bytes("c.bin"));
        // Pressing a completed row opens the file through the FileProvider authority.
        press(0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content://com.jalvolin.androiddownloadmanager.provider/downloads/c.bin", open.getData().toString());

        controller.newIntent(view(url("missing.txt")));
        // A path not ending in .bin gets a 404, which marks the entry as ERROR with the
        // cannotdownload text.
        waitFor(() -> Words.get("cannotdownload").equals(info(1)));
        assertEquals(Main.ERROR, status(1));
        menu(1, "Delete");
        // Delete empties the row but leaves it in place, so later rows keep their index, and it
        // removes the saved entry and the file.
        assertEquals(0, ((LinearLayout) row(1)).getChildCount());
        assertEquals(1, items().size());
        assertFalse(file("missing.txt").exists());
    }

    @Test
    public void limitQueuesADownloadUntilASlotFrees() throws Exception {
        // With a limit of one download, every later link waits in the queue.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("opt_maximumdownloads", "1").commit();
        delay = 40;
        start(url("q1.bin"), true);
        controller.newIntent(view(url("q2.bin")));
        assertEquals(Main.QUEUE, status(1));
        assertEquals("Waiting in queue", info(1));
        waitFor(() -> "Completed".equals(bar(0)));
        // The queued entry starts as soon as the first one completes.
        assertEquals(Main.DOWNLOADING, status(1));
        waitFor(() -> "Completed".equals(bar(1)));

        // A stream that ends short of its length is an error, and its slot goes to the queue.
        controller.newIntent(view(url("cut.bin")));
        controller.newIntent(view(url("q3.bin")));
        // cut.bin holds the only slot, so q3 waits until that entry ends as ERROR.
        assertEquals(Main.QUEUE, status(3));
        waitFor(() -> Words.get("cannotdownload").equals(info(2)));
        assertEquals(Main.ERROR, status(2));
        waitFor(() -> "Completed".equals(bar(3)));
    }

    @Test
    public void queueModeLetsAPausedEntryResumeAndStartsTheQueueAfter() throws Exception {
        // In queue mode the second link waits even while the first is only paused. Resuming the
        // first runs it ahead of the queue, and the queued entry starts only after the first
        // completes.
        pauseFirstAndQueueSecond("opt_downloadmode", "queue", "m1.bin", "m2.bin");

        press(0);
        assertEquals(Main.DOWNLOADING, status(0));
        assertEquals(Main.QUEUE, status(1));
        waitFor(() -> "Completed".equals(bar(1)));
        assertEquals(Main.COMPLETE, status(0));
    }

    @Test
    public void changedOptionsStartQueuedDownloadsOnResume() throws Exception {
        pauseFirstAndQueueSecond("opt_maximumdownloads", "1", "o1.bin", "o2.bin");

        // The higher limit takes effect when Main resumes: the queued entry starts and the paused
        // one stays paused.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putString("opt_maximumdownloads", "2").commit();
        controller.pause().resume();
        waitFor(() -> "Completed".equals(bar(1)));
        assertEquals(Main.PAUSED, status(0));
    }

    /** With the option set, pauses a first download midway; the second then waits in the queue. */
    private void pauseFirstAndQueueSecond(String key, String value, String first, String second) throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
        delay = 40;
        start(url(first), true);
        waitFor(() -> file(first).length() > 0);
        press(0);
        waitFor(() -> "Paused".equals(bar(0)));
        controller.newIntent(view(url(second)));
        assertEquals(Main.QUEUE, status(1));
    }

    @Test
    public void drawerFiltersRowsWithZeroWhenEmpty() throws Exception {
        start(url("f.bin"), true);
        waitFor(() -> "Completed".equals(bar(0)));
        controller.newIntent(view(url("gone.txt")));
        waitFor(() -> Words.get("cannotdownload").equals(info(1)));
        NavigationView nav = main.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_completed, 0);
        // The count "(n)" is shown only when the filtered list is empty; otherwise the title ends
        // in two spaces.
        assertEquals("Completed downloads  ", title());
        assertEquals(View.VISIBLE, row(0).getVisibility());
        // Filtering hides rows with GONE rather than removing them, so indexes stay valid.
        assertEquals(View.GONE, row(1).getVisibility());
        nav.getMenu().performIdentifierAction(R.id.nav_paused, 0);
        assertEquals("Paused downloads  (0)", title());
        nav.getMenu().performIdentifierAction(R.id.nav_downloading, 0);
        assertEquals("Downloading...  (0)", title());
        nav.getMenu().performIdentifierAction(R.id.nav_cancelled, 0);
        assertEquals(View.GONE, row(0).getVisibility());
        nav.getMenu().performIdentifierAction(R.id.nav_all, 0);
        assertEquals("Downloads  ", title());
        assertEquals(View.VISIBLE, row(1).getVisibility());
    }

    @Test
    public void cleanRemovesCheckedKindsAndCompletedRows() throws Exception {
        start(url("k1.bin"), true);
        waitFor(() -> "Completed".equals(bar(0)));
        controller.newIntent(view(url("k2.bin")));
        waitFor(() -> "Completed".equals(bar(1)));
        controller.newIntent(view(url("k3.txt")));
        waitFor(() -> Words.get("cannotdownload").equals(info(2)));

        menu(0, "Clean");
        // Clean on a completed row empties that row.
        assertEquals(0, ((LinearLayout) row(0)).getChildCount());
        main.findViewById(R.id.btnClean).performClick();
        AlertDialog clean = dialog();
        ((CheckBox) shadowOf(clean).getView().findViewById(R.id.ckbErroneousDownloas)).setChecked(true);
        click(clean, AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, ((LinearLayout) row(2)).getChildCount());
        assertEquals(1, items().size());
        assertEquals(url("k2.bin"), items().get(0).get("url"));
    }

    @Test
    public void toolbarMenuShowsAboutPrivacyAndOptions() throws Exception {
        start(null, true);
        // Idling lets the toolbar menu inflate before its items are looked up.
        idle();
        assertEquals("Options", ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_settings).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.action_info);
        assertTrue(shadowOf(dialog()).getMessage().toString().contains("Version: 1.0"));
        shadowOf(main).clickMenuItem(R.id.action_privacy);
        assertEquals("Privacy Policy", shadowOf(dialog()).getTitle().toString());
        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(Options.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void exitPausesDownloadsAndClosesEveryScreenWhileBackOnlyHides() throws Exception {
        delay = 40;
        start(url("e.bin"), true);
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        Explorer explorer = Robolectric.buildActivity(Explorer.class).setup().get();
        waitFor(() -> file("e.bin").length() > 0);

        main.onBackPressed();
        // Back sends the user to the home screen but keeps Main alive, so downloads go on.
        assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());

        main.findViewById(R.id.btnExit).performClick();
        AlertDialog exit = dialog();
        assertEquals("All downloads will be paused. " + Words.get("doyouwantcloseapp"), shadowOf(exit).getMessage().toString());
        click(exit, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Exiting closes the other screens as well.
        assertTrue(browser.isFinishing());
        assertTrue(explorer.isFinishing());
        waitFor(() -> "Paused".equals(bar(0)));
        // A running download is saved as PAUSED when the app exits.
        assertEquals(Main.PAUSED, status(0));
    }

    @Test
    public void urlRulesIgnoreOrRejectLinks() throws Exception {
        start(null, true);
        for (String link : new String[]{"http://www.youtube.com/v.bin", "https://youtu.be/v", "http://www.google.com/a.bin", "http://localhost/a", "mailto:a@b.org"})
            controller.newIntent(view(link));
        // None of these links creates a row: some hosts are ignored, and a mailto link is not a
        // download.
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.linearDownload)).getChildCount());

        main.addDownload();
        ((EditText) shadowOf(dialog()).getView()).setText("http://fonts.gstatic.com/f.bin");
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        // In the add dialog, a link from an ignored host is reported as incorrect instead of being
        // dropped silently.
        assertEquals("The URL is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals(0, items().size());
    }
}
