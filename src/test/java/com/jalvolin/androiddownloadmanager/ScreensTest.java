/*
 * Drives the app's secondary screens through Robolectric, using the shared helpers and the started
 * `main` activity it inherits. The browser case runs the whole hand-off: a typed address loads in
 * the WebView, the offered file is confirmed in a dialog, and the resulting intent is delivered to
 * a running Main until its row shows Completed. The other cases check the folder button, the file
 * explorer, the options screen's defaults and summaries, language selection for the word table,
 * and byte formatting.
 */
package com.jalvolin.androiddownloadmanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.util.Locale;

public class ScreensTest extends Harness {

    @Test
    public void browserLoadsTypedAddressAndHandsOfferedFileToMain() throws Exception {
        Browser browser = Robolectric.buildActivity(Browser.class).setup().get();
        EditText address = browser.findViewById(R.id.txtUrl);
        assertEquals(Words.get("searchurl"), address.getHint().toString());
        address.setText("127.0.0.1:8080/page.html");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        WebView web = browser.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8080/page.html", shadowOf(web).getLastLoadedUrl());

        // Arguments are URL, empty user agent, empty content disposition, MIME type and a content
        // length of 20000 bytes, as the WebView would pass for an offered download.
        shadowOf(web).getDownloadListener().onDownloadStart(url("offered.bin"), "", "", "application/octet-stream", 20000);
        AlertDialog ask = dialog();
        assertEquals("Do you want to download this file?", shadowOf(ask).getMessage().toString());
        click(ask, AlertDialog.BUTTON_POSITIVE);
        Intent handed = shadowOf(browser).getNextStartedActivity();
        assertEquals(Main.class.getName(), handed.getComponent().getClassName());

        // Main is started separately, and the browser's intent is then delivered through
        // newIntent, so the link reaches an activity that is already running rather than one built
        // from it.
        start(null, true);
        controller.newIntent(handed);
        waitFor(() -> "Completed".equals(bar(0)));
        assertEquals("offered.bin", items().get(0).get("name"));
    }

    @Test
    public void folderButtonOpensExplorerWhoseFilesOpenOnTap() throws Exception {
        start(null, false);
        // An empty file is enough, because the explorer is only expected to list it by name.
        new FileOutputStream(file("note.txt")).close();
        main.findViewById(R.id.btnFolder).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Robolectric does not answer the permission request by itself, so the grant is recorded
        // on the shadow application and the result callback is called by hand.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Explorer.class.getName(), started.getComponent().getClassName());

        Explorer explorer = Robolectric.buildActivity(Explorer.class, started).setup().get();
        ListView files = explorer.findViewById(R.id.listFiles);
        assertEquals("note.txt", files.getItemAtPosition(0));
        shadowOf(files).performItemClick(0);
        Intent open = shadowOf(explorer).getNextStartedActivity();
        // The file is exposed through the app's content provider authority rather than as a file
        // path, and its type is expected from the .txt ending.
        assertEquals("content://com.jalvolin.androiddownloadmanager.provider/downloads/note.txt", open.getData().toString());
        assertEquals("text/plain", open.getType());
    }

    @Test
    public void optionsSetDefaultsAndSummaries() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        ListPreference max = (ListPreference) options.findPreference("opt_maximumdownloads");
        ListPreference buffer = (ListPreference) options.findPreference("opt_buffersize");
        ListPreference mode = (ListPreference) options.findPreference("opt_downloadmode");
        assertEquals("10", max.getValue());
        assertEquals("Maximum parallel downloads: 10", max.getSummary().toString());
        assertEquals("1024", buffer.getValue());
        assertEquals("1024 bytes", buffer.getSummary().toString());
        assertEquals("simultaneous", mode.getValue());
        assertEquals(Words.get("simultaneous"), mode.getSummary().toString());

        // Calling the listener directly, as a user's choice would, checks only the summary it
        // writes; the stored value is not asserted.
        max.getOnPreferenceChangeListener().onPreferenceChange(max, "3");
        assertEquals("Maximum parallel downloads: 3", max.getSummary().toString());
        mode.getOnPreferenceChangeListener().onPreferenceChange(mode, "queue");
        assertEquals(Words.get("queue"), mode.getSummary().toString());
    }

    @Test
    public void wordsFollowTheLanguageWithEnglishOtherwise() {
        Locale saved = Locale.getDefault();
        try {
            // Canadian French and Mexican Spanish are matched by language alone, while German has
            // no table and falls back to English.
            Locale.setDefault(Locale.CANADA_FRENCH);
            assertEquals("Sortie", Words.get("exit"));
            Locale.setDefault(new Locale("es", "MX"));
            assertEquals("Salir", Words.get("exit"));
            Locale.setDefault(Locale.GERMANY);
            assertEquals("Exit", Words.get("exit"));
        } finally {
            // The default locale is global to the JVM, so it is restored even when an assertion
            // fails, keeping later tests in English.
            Locale.setDefault(saved);
        }
    }

    @Test
    public void convertBytesTakesTheLargestUnit() {
        // Worked values: 1023 stays in bytes without a decimal; 1536/1024 = 1.5 KB; 1048576 =
        // 1024² gives 1.0 MB; 2684354560/1024³ = 2.5 GB.
        assertEquals("1023 B", Utils.convertBytes(1023));
        assertEquals("1.5 KB", Utils.convertBytes(1536));
        assertEquals("1.0 MB", Utils.convertBytes(1048576));
        // The L suffix is needed because 2684354560 exceeds the int maximum of 2147483647.
        assertEquals("2.5 GB", Utils.convertBytes(2684354560L));
    }
}
