/*
 * Runs a download manager screen. Each download is a map entry in listDownload, paired with an
 * inflated row whose view id is the entry's index, and updateStatus writes the entry to downloadDB
 * on every status change. New URLs come from the launching intent or from the add dialog, are
 * stored, and pass through DownloadOnPool, which either starts a DownloadFile task or marks the
 * entry QUEUE, based on the mode and limit preferences. Each task streams the URL into the
 * destination file and resumes with a Range request from the saved byte count. A task stops at its
 * next chunk once its entry leaves DOWNLOADING or a newer task takes the entry. Completion,
 * cancellation, deletion and failure call addDownloadsfromQueue, and the selected navigation
 * filter decides which rows are shown.
 */
package com.jalvolin.androiddownloadmanager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.Executor;

public class Main extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

   
    /**
     * Holds one inflated row per download. The show* filters switch these rows between VISIBLE and
     * GONE rather than removing them.
     */
    private LinearLayout linearDownload;
    
    /**
     * Rebound each time the clean dialog is built. cleanAll reads their checked state, so it can
     * only run after that dialog has bound them.
     */
    private CheckBox ckbCompletedDownloads, ckbCancelledDownloads, ckbErroneousDownloads;
    private ListDownload listDownload;
    private DownloadDB downloadDB;
    private LayoutInflater mInflater;
    private SharedPreferences preference;

    /**
     * Copies of the maximum-downloads and buffer-size preferences taken in onCreate. onResume
     * compares them with the stored values to notice a change. bufferSize sizes the array each
     * task reads into, so a new value applies only to tasks started afterwards.
     */
    private int maxDownloads = 10, bufferSize = 1024;
    /**
     * Cached flags that onResume compares with the preferences. A change in notifications posts or
     * removes the ongoing notification, and confirmExit decides whether exit() asks first.
     */
    private boolean notifications = true, confirmExit = true;
    /**
     * Index of the row whose context menu was opened last. It is -1 until then, and
     * onContextItemSelected acts only when it is 0 or more.
     */
    private int indexselected = -1;

    
    /**
     * SDK level read once. The notification builder, download() and DownloadOnPool choose their
     * branch from it.
     */
    public int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
    /**
     * Request codes handed to requestPermissions. onRequestPermissionsResult uses them to rerun
     * whichever action asked: reading the intent URL, opening the add dialog or opening the
     * explorer.
     */
    final int REQUESTCODE_STORAGE_PERMISSION_DOWNLOAD = 20001;
    final int REQUESTCODE_STORAGE_PERMISSION_ADD = 20002;
    final int REQUESTCODE_STORAGE_PERMISSION_FOLDER = 20003;

    private TextView txtDownloadsTitle, txtMenuSubtitle;
    private ListDownloadAdapter listDownloadAdapter;


    private Button btnBrowser;
    private Button btnFolder;
    private Button btnClean, btnExit;
    private Button btnAdd;
    private Menu menuNavigation;

    private NavigationView navigationView;
    /**
     * Set only by notification(). It stays null when notifications were off at start, and
     * cancelNotifications tolerates that by catching the exception.
     */
    NotificationManager notificationManager;   //notification
    /**
     * Channel id for the ongoing notification on API 26 and later. The channel is registered under
     * this id before the notification is built.
     */
    final String CHANNEL_ID = "1329"; //notification
    /**
     * Cached download mode. DownloadOnPool and addDownloadsfromQueue read the preference afresh
     * and compare it with "simultaneous" or "queue"; this copy only lets onResume see that it
     * changed.
     */
    private String downloadMode;
    /**
     * Navigation filter in use. onPostExecute passes it to updateLinearDownload, so a finished
     * task refreshes the same filtered view.
     */
    private int navigationItemSelectedId;

    /**
     * Status values stored under "status" in each entry and saved with it. The row button, the
     * context menu, the filters and the slot count all branch on them.
     */
    public static final int PREPARING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSED = 3;
    public static final int COMPLETE = 4;
    public static final int CANCELLED = 5;
    public static final int QUEUE = 6;
    public static final int ERROR = 7;
    /**
     * Arguments to showMessage meaning start now or wait. They are not status values and are never
     * stored in an entry.
     */
    public static final int MESSAGE_DOWNLOADING = 8;
    public static final int MESSAGE_QUEUE = 9;

    /**
     * Fixed id of the ongoing notification, so notify replaces the same one and cancel removes it.
     */
    public static final int NOTIFICATION_ALERTA_ID = 283;
    /**
     * True once the privacy policy is accepted. policy() loads it from the config table during
     * onCreate.
     */
    private boolean policy = false;
    /**
     * Suffixes for the list title: "(0)" when a filter shows no row, empty otherwise.
     */
    private String ceroItems = "(0)", nothing = "";

    
    /**
     * Name and schema version handed to DBApp, whose database holds the config table read by
     * policy().
     */
    private String DB_NAME = "downloadmanager";
    private int DB_VERSION = 2;

    private DBApp dbOpen;

    /**
     * Ad unit for the banner. ads() uses it unless TEST is true, and TEST also appears as "T" or
     * "F" in the about dialog.
     */
    private String adUnitId = "ca-app-pub-0000000000000000/0000000000";
    private boolean TEST = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Setup runs in this order: toolbar and drawer, database helper, cached preferences, menu
        // titles, button handlers, stored rows, and then the policy check. The policy check comes
        // last because it may add a row for the intent URL.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //TOOLBAR-------------------------------------------------------------------------------------------------
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //NAVIGATION----------------------------------------------------------------------------------------------
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle ties the toolbar icon to the drawer's open state, and syncState draws the
        // icon for the current state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        
        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        
        //DATABASE------------------------------------------------------------------------------------------------
        dbOpen = new DBApp(this, DB_NAME, null, DB_VERSION);


        preference = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Numeric preferences are stored as strings and parsed here. Integer.parseInt throws
        // NumberFormatException on text that is not a whole number.
        maxDownloads = Integer.parseInt(preference.getString("opt_maximumdownloads", "10"));
        bufferSize = Integer.parseInt(preference.getString("opt_buffersize", "1024"));
        notifications = preference.getBoolean("opt_notifications", true);
        confirmExit = preference.getBoolean("opt_confirmexit", true);
        downloadMode = preference.getString("opt_downloadmode", "simultaneous");
        mInflater = LayoutInflater.from(this);

        txtMenuSubtitle = navigationView.getHeaderView(0).findViewById(R.id.txtMenuSubtitle);
        String version = "1.0.0";
        try {
            // If the package info cannot be read, the header keeps the fallback "1.0.0".
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        txtMenuSubtitle.setText("Version: " + version);

        txtDownloadsTitle = findViewById(R.id.txtDownloadsTitle);

        //MENU---------------------------------------------------------------------------------------------------
        menuNavigation = navigationView.getMenu();
        // Titles come from Words so they follow the app's language. The five filter entries are
        // made checkable so the chosen one stays highlighted.
        menuNavigation.findItem(R.id.nav_downloads).setTitle(Words.get("downloads"));
        menuNavigation.findItem(R.id.nav_all).setTitle(Words.get("all"));
        menuNavigation.findItem(R.id.nav_all).setCheckable(true);
        menuNavigation.findItem(R.id.nav_downloading).setTitle(Words.get("downloading"));
        menuNavigation.findItem(R.id.nav_downloading).setCheckable(true);
        menuNavigation.findItem(R.id.nav_paused).setTitle(Words.get("pauseds"));
        menuNavigation.findItem(R.id.nav_paused).setCheckable(true);
        menuNavigation.findItem(R.id.nav_cancelled).setTitle(Words.get("cancelleds"));
        menuNavigation.findItem(R.id.nav_cancelled).setCheckable(true);
        menuNavigation.findItem(R.id.nav_completed).setTitle(Words.get("completeds"));
        menuNavigation.findItem(R.id.nav_completed).setCheckable(true);


        //BUTTONS

        btnBrowser = findViewById(R.id.btnBrowser);
        btnFolder = findViewById(R.id.btnFolder);
        btnClean = findViewById(R.id.btnClean);
        btnExit = findViewById(R.id.btnExit);
        btnAdd = findViewById(R.id.btnAdd);

        // The clean dialog lets the user choose which finished states (completed, cancelled,
        // erroneous) to remove. Ok passes the choice to cleanAll through the check-box fields.
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
                alertDialog.setTitle(Words.get("clean"));
                alertDialog.setMessage(Words.get("cleanthelist"));
                // The layout is inflated anew on each click and the fields are rebound to its
                // boxes, so cleanAll reads the boxes of the dialog that was just confirmed.
                View linearClean = mInflater.inflate(R.layout.clean, null);

                ckbCancelledDownloads = linearClean.findViewById(R.id.ckbCancelledDownloads);
                ckbCancelledDownloads.setText(Words.get("cancelleddownloads"));
                ckbCompletedDownloads = linearClean.findViewById(R.id.ckbCompletedDownloads);
                ckbCompletedDownloads.setText(Words.get("completeddownloads"));
                ckbErroneousDownloads = linearClean.findViewById(R.id.ckbErroneousDownloas);
                ckbErroneousDownloads.setText(Words.get("erroneousdownloads"));

                alertDialog.setView(linearClean);

                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        cleanAll();

                    }
                });

                alertDialog.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            }
        });

        btnBrowser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Main.this, Browser.class));
            }
        });

        // From Android 6.0 on, the explorer opens only when storage permission is already held.
        // Otherwise a request goes out and onRequestPermissionsResult opens the explorer once it
        // is granted. Older versions grant the permission at install.
        btnFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (storagePermitted(Main.this, REQUESTCODE_STORAGE_PERMISSION_FOLDER)) {
                        startActivity(new Intent(Main.this, Explorer.class));
                    }
                } else {
                    startActivity(new Intent(Main.this, Explorer.class));
                }

            }
        });

        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exit();
            }
        });

        // Same permission gate as the folder button. A grant that arrives later reopens the add
        // dialog through onRequestPermissionsResult.
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (storagePermitted(Main.this, REQUESTCODE_STORAGE_PERMISSION_ADD)) addDownload();
                } else {
                    addDownload();
                }
            }
        });


        linearDownload = findViewById(R.id.linearDownload);

        // listDownload holds the in-memory entries with their views; downloadDB persists them
        // between runs.
        listDownload = new ListDownload(Main.this);  //lista de objetos.
        downloadDB = new DownloadDB(Main.this);  //database

        // Posts the ongoing notification only when the preference is on. Otherwise
        // notificationManager stays null.
        if (preference.getBoolean("opt_notifications", true)) notification();  //mensajes de notificaciones.

        // Rebuilds one row per stored item. The index that addDownload returns becomes the row's
        // view id, which onCreateContextMenu later reads back to find the entry.
        LinkedList<HashMap<String, Object>> items = downloadDB.getItems();  //database
        for (int i = 0; i < items.size(); i++) { //list

            final View linear = mInflater.inflate(R.layout.download, null);
            final int index = listDownload.addDownload(items.get(i), linear);
            linear.setId(index);

            ((ImageButton) linear.findViewById(R.id.btnPause)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch ((int) listDownload.get(index).get("status")) {
                        case PREPARING:
                            pause(index);
                            break;
                        case DOWNLOADING:
                            pause(index);
                            break;
                        case PAUSED:
                            resume(index);
                            break;
                        case COMPLETE:
                            open(index);
                            break;
                        case CANCELLED:
                            restart(index);
                            break;
                        case ERROR:
                            restart(index);
                            break;
                    }
                }
            });

            linearDownload.addView(linear);
            // Draws the stored progress and state. For COMPLETE or CANCELLED rows this also pulls
            // from the queue, so restored queued entries can start during startup.
            updateStatusView(index);  //actualizar vista, progressbar, status, etcetera.
            registerForContextMenu(linear);
        }

        // Shows "(0)" beside the title when nothing was restored.
        txtDownloadsTitle.setText(Words.get("downloads") + "  " + (listDownload.size() == 0 ? ceroItems : nothing));

        // The all filter is the default, and navigationItemSelectedId is kept in step so task
        // callbacks refresh that same view.
        navigationView.setCheckedItem(R.id.nav_all);  //Selected default item menu
        navigationItemSelectedId = R.id.nav_all;


        // Runs after the stored rows are rebuilt, so a URL from the launching intent is appended
        // after them. policy() hands on to download() once the policy is accepted.
        policy();

        // Puts an ad banner into the linearAds container.
        ads(adUnitId, R.id.linearAds, TEST);
    }


    /**
     * Adds a download for the URL in the launching intent's data. It returns without adding
     * anything when there is no data, when the text lacks "://" or a dot, or when it contains
     * "youtube", "youtu.be" or "google". It runs after policy acceptance and again from
     * onNewIntent and from a granted permission request.
     */
    public void download() {  //verificar si es descarga desde navegador

        Uri url = getIntent().getData();

        if (url == null) return;
        String strURL = url.toString();

        if (!Utils.find(strURL, "://")) return;
        if (!Utils.find(strURL, "\\.")) return;
        if (Utils.find(strURL, "youtube")) return;
        if (Utils.find(strURL, "youtu\\.be")) return;
        if (Utils.find(strURL, "google")) return;

            // From Android 6.0 on, a missing storage permission triggers a request and an early
            // return. A grant reruns download(), which reads the same intent again.
            if (SDK_VERSION < Build.VERSION_CODES.M) {

                //permission is automatically granted on sdk<23 upon installation
            } else {
                if (!storagePermitted(Main.this, REQUESTCODE_STORAGE_PERMISSION_DOWNLOAD))
                    return;
            }

            final View linear = mInflater.inflate(R.layout.download, null);
            // Creates the entry and its row in one step. The returned index doubles as the view
            // id, so the context menu can find the entry later.
            final int rowID = listDownload.addDownload(strURL, linear);
            linear.setId(rowID);

            // Persists the new entry before its task starts, so it is still listed after a restart
            // even if the download never runs.
            downloadDB.addItem(listDownload.getLast());  //database

            Log.d(getClass().getSimpleName(), "lastid: " + listDownload.getLast().get("id").toString() + "-----------ADD DOWNLOAD");
            downloadDB.getItems();  //database

            linearDownload.addView(linear);
            registerForContextMenu(linear);

            // Switches the filter to all so the new row is visible whichever filter was selected
            // before.
            navigationView.setCheckedItem(R.id.nav_all);  //Selected default item menu
            navigationItemSelectedId = R.id.nav_all;
            updateLinearDownload(R.id.nav_all);


            //DOWNLOAD IMMEDIATLY
            DownloadOnPool(rowID);
    }

    /**
     * Adds a download from inside the app. Unlike download(), it checks no permission and changes
     * no filter. addDownload validates the URL before calling it. The row's button gets its
     * handler once a task runs, and a queued row's button is disabled by showMessage until then.
     */
    public void download(String strUrl) {   //iniciar descarga desde el mismo app

        final View linear = mInflater.inflate(R.layout.download, null);

        final int rowID = listDownload.addDownload(strUrl, linear);
        linear.setId(rowID);
        downloadDB.addItem(listDownload.getLast());  //database

        linearDownload.addView(linear);
        registerForContextMenu(linear);

        DownloadOnPool(rowID);

    }

    /**
     * Paints every row's background black. Rows removed by clean or delete still keep their view
     * object in the entry, so they are painted too.
     */
    public void cleanBackgroundList() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                ((View) listDownload.get(i).get("view")).setBackgroundColor(Color.parseColor("#000000"));
            }
        }
    }

    /**
     * Shows a URL prompt. A rejected URL shows a toast and opens a fresh prompt, so the user keeps
     * trying until the text passes or they cancel.
     */
    public void addDownload() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
        alertDialog.setTitle(Words.get("adddownload"));
        alertDialog.setMessage("URL:");

        final EditText input = new EditText(Main.this);
        input.setPadding(20, input.getPaddingTop(), 20, input.getPaddingBottom());
        alertDialog.setView(input);
        input.setText("");

        alertDialog.setPositiveButton(Words.get("download"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String str_url = input.getText().toString().trim();
                if (!Utils.find(str_url, "://") || Utils.find(str_url, "youtube") || Utils.find(str_url, "youtu\\.be") || Utils.find(str_url, "google") || Utils.find(str_url, "gstatic") || !Utils.find(str_url, "\\.")) {
                    Toast.makeText(getApplicationContext(), Words.get("urlincorrect"), Toast.LENGTH_LONG).show();
                    addDownload();
                }else{
                    download(str_url);
                }
            }
        });

        alertDialog.setNegativeButton(Words.get("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Checks each entry against the three boxes and cleans the matches. clean leaves entries in
     * the list, so i keeps pointing at the same rows while the loop runs.
     */
    public void cleanAll() {
        if (listDownload.size() <= 0) return;

        for (int i = 0; i < listDownload.size(); i++) {
            if (listDownload.get(i).get("status").equals(COMPLETE) && ckbCompletedDownloads.isChecked()) clean(i);
            if (listDownload.get(i).get("status").equals(CANCELLED) && ckbCancelledDownloads.isChecked()) clean(i);
            if (listDownload.get(i).get("status").equals(ERROR) && ckbErroneousDownloads.isChecked()) clean(i);
        }
    }

    /**
     * Shows rows that are PREPARING or DOWNLOADING and hides the rest. The number shown decides
     * whether the title gets "(0)".
     */
    public void showDownloading() {
        int downloading = 0;

        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(PREPARING) || listDownload.get(i).get("status").equals(DOWNLOADING)) {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.VISIBLE);
                    downloading++;
                } else {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.GONE);
                }
            }
        }

        txtDownloadsTitle.setText(Words.get("downloading") + "...  " + (downloading == 0 ? ceroItems : nothing));
    }

    /**
     * Shows only PAUSED rows and hides the others, with "(0)" when none match.
     */
    public void showPaused() {
        int pauseds = 0;

        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(PAUSED)) {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.VISIBLE);
                    pauseds++;
                } else {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.GONE);
                }
            }
        }

        txtDownloadsTitle.setText(Words.get("pauseddownloads") + "  " + (pauseds == 0 ? ceroItems : nothing));
    }

    /**
     * Shows only CANCELLED rows. Rows in ERROR state fall under no filter except all.
     */
    public void showCancelled() {
        int canceleds = 0;

        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(CANCELLED)) {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.VISIBLE);
                    canceleds++;
                } else {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.GONE);
                }
            }
        }

        txtDownloadsTitle.setText(Words.get("cancelleddownloads") + "  " + (canceleds == 0 ? ceroItems : nothing));
    }

    /**
     * Shows only COMPLETE rows and counts them for the title suffix.
     */
    public void showCompleted() {
        int completeds = 0;

        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(COMPLETE)) {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.VISIBLE);
                    completeds++;
                } else {
                    ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.GONE);
                }
            }
        }

        txtDownloadsTitle.setText(Words.get("completeddownloads") + "  " + (completeds == 0 ? ceroItems : nothing));
    }

    /**
     * Makes every row visible. all ends equal to the list size, so "(0)" appears only on an empty
     * list.
     */
    public void showAll() {
        int all = 0;

        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                ((LinearLayout) listDownload.get(i).get("view")).setVisibility(View.VISIBLE);
                all++;
            }
        }

        txtDownloadsTitle.setText(Words.get("downloads") + "  " + (all == 0 ? ceroItems : nothing));
    }

    /**
     * True when any entry is DOWNLOADING or PAUSED. exit() uses it to warn that downloads will be
     * paused. PREPARING and QUEUE entries do not count here.
     */
    public boolean isDownloading() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(DOWNLOADING) || listDownload.get(i).get("status").equals(PAUSED)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Counts the slots in use for the download limit. PAUSED counts too, so pausing frees no slot:
     * with a limit of 3, two DOWNLOADING entries plus one PAUSED give 3, and a new download goes
     * to QUEUE.
     */
    public int getTotalDownloads() {
        int total = 0;

        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(DOWNLOADING) || listDownload.get(i).get("status").equals(PAUSED)) {
                    total++;
                }
            }
        }

        return total;
    }

    /**
     * Walks the list in order and starts each QUEUE entry while room remains. DownloadOnPool marks
     * a started entry DOWNLOADING at once, so the next iteration already counts it. Example with a
     * limit of 2, one entry running and queued entries at indexes 3 and 5: index 3 starts (1 < 2),
     * then at index 5 the count is 2 and the method returns.
     */
    public void addDownloadsfromQueue() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(QUEUE)) {
                    if (preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous")) {
                        if (getTotalDownloads() < Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))) {
                            DownloadOnPool(i);
                        } else {
                            return;
                        }
                    } else {
                        // Any mode other than "simultaneous" allows one running download at a
                        // time, so a queued entry starts only when nothing is DOWNLOADING or
                        // PAUSED.
                        if (getTotalDownloads() < 1) DownloadOnPool(i);
                        else return;
                    }
                }
            }
        }
    }

    /**
     * Posts an ongoing notification that cannot be swiped away and reopens Main when tapped. The
     * builder call depends on the API level: before 16 it uses getNotification() because build()
     * does not exist yet, from 21 it adds an accent color, and from 26 it needs a channel.
     */
    public void notification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, Main.class);
        PendingIntent pintent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = null;

        if (SDK_VERSION < Build.VERSION_CODES.JELLY_BEAN) {
            notification = new Notification.Builder(this)
                    .setContentTitle("Download Manager")
                    .setContentText(Words.get("running"))
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setContentIntent(pintent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .getNotification();
        } else if (SDK_VERSION < Build.VERSION_CODES.LOLLIPOP) {
            notification = new Notification.Builder(this)
                    .setContentTitle("Download Manager")
                    .setContentText(Words.get("running"))
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setContentIntent(pintent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .build();
        } else if (SDK_VERSION < Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this)
                    .setContentTitle("Download Manager")
                    .setContentText(Words.get("running"))
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setColor(0x4EBF46)
                    .setContentIntent(pintent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .build();
        } else {
            // On API 26 and later a notification posted to a channel that does not exist is not
            // shown, so the channel is registered first.
            createNotificationChannel();
            notification = new Notification.Builder(this,CHANNEL_ID)
                    .setContentTitle("Download Manager")
                    .setContentText(Words.get("running"))
                    .setSmallIcon(R.drawable.ic_notification_white)
                    .setColor(0x4EBF46)
                    .setContentIntent(pintent)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .build();
        }

        notificationManager.notify(NOTIFICATION_ALERTA_ID, notification);
    }

    private void createNotificationChannel() {  //notification
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "terminal";
            String description = "running";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }



    /**
     * Fills the long-press menu according to the entry's status. Item ids 1 to 7 mean pause,
     * cancel, delete, resume, open, clean and restart, and onContextItemSelected dispatches on
     * those ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) { //poner opciones al dejar pulsado un item de la lista (cancelar, abrir, pausar, reanudar, etc )
        super.onCreateContextMenu(menu, v, menuInfo);

        // The row's view id is the entry's index, set when the row was created. It is saved
        // because onContextItemSelected receives only the menu item.
        indexselected = v.getId();

        Log.d(getClass().getSimpleName(), "index: " + indexselected + "----status" + listDownload.get(indexselected).get("status").toString() + "-------CONTEXTMENU");
        menu.setHeaderTitle(listDownload.get(indexselected).get("name").toString());

        if (listDownload.get(indexselected).get("status").equals(DOWNLOADING) || listDownload.get(indexselected).get("status").equals(PREPARING)) {  //item downloading
            menu.add(0, 1, 0, Words.get("pause"));
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
            Log.d(getClass().getSimpleName(), "index: " + indexselected + "-----------1");
        }

        if (listDownload.get(indexselected).get("status").equals(PAUSED)) {
            menu.add(0, 4, 0, Words.get("resume"));
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
            Log.d(getClass().getSimpleName(), "index: " + indexselected + "-----------2");
        }

        if (listDownload.get(indexselected).get("status").equals(COMPLETE)) {
            menu.add(0, 5, 0, Words.get("open"));
            menu.add(0, 6, 0, Words.get("clean"));
            Log.d(getClass().getSimpleName(), "index: " + indexselected + "-----------3");
        }

        // Stopped or failed entries can be restarted from byte 0 or deleted.
        if (listDownload.get(indexselected).get("status").equals(CANCELLED) || listDownload.get(indexselected).get("status").equals(ERROR)) {
            menu.add(0, 7, 0, Words.get("restart"));
            menu.add(0, 3, 0, Words.get("delete"));
            Log.d(getClass().getSimpleName(), "index: " + indexselected + "-----------4");
        }

        // A queued entry can only be cancelled or deleted. Starting it is left to
        // addDownloadsfromQueue.
        if (listDownload.get(indexselected).get("status").equals(QUEUE)) {
            menu.add(0, 2, 0, Words.get("cancel"));
            menu.add(0, 3, 0, Words.get("delete"));
            Log.d(getClass().getSimpleName(), "index: " + indexselected + "-----------5");
        }
    }

    /**
     * Each item id maps to one action. Since an item has a single id, at most one branch runs, and
     * returning true marks the selection as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (indexselected >= 0 && item.getItemId() == 1) pause(indexselected);

        if (indexselected >= 0 && item.getItemId() == 2) cancel(indexselected);

        if (indexselected >= 0 && item.getItemId() == 3) delete(indexselected);

        if (indexselected >= 0 && item.getItemId() == 4) resume(indexselected);

        if (indexselected >= 0 && item.getItemId() == 5) open(indexselected);

        if (indexselected >= 0 && item.getItemId() == 6) clean(indexselected);

        if (indexselected >= 0 && item.getItemId() == 7) restart(indexselected);

        return true;
    }

    /**
     * Only the status changes here. A running task sees it at its next read and stops without
     * writing that chunk, and onPostExecute then shows "paused". The saved byte count stays in the
     * entry so resume can send a Range request.
     */
    public void pause(int index) {  //pausar descarga

        updateStatus(index, PAUSED);

    }

    /**
     * CANCELLED stops a running task at its next chunk. The row shows the total length and the
     * slot goes to the queue. The partial file stays on disk until restart or delete removes it.
     */
    public void cancel(int index) {
        updateStatus(index, CANCELLED);
        ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("cancelled"));

        ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Utils.convertBytes(Long.valueOf(listDownload.get(index).get("length").toString())));

        addDownloadsfromQueue();
    }

    /**
     * The status is set first so a running task stops writing before the file is deleted. The row
     * is then emptied and its database item removed. The entry stays in the list as CANCELLED, so
     * every other row's index and view id remain valid.
     */
    public void delete(int index) {
        updateStatus(index, CANCELLED); //update database

        try {
            File file = new File(listDownload.get(index).get("destination").toString());
            file.delete();
        } catch (Exception e) {
            Log.d(getClass().getSimpleName(), "---ERROR: not deleted file");
        }

        ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("cancelled"));

        ((LinearLayout) listDownload.get(index).get("view")).removeAllViews();

        downloadDB.deleteItem(Integer.parseInt(listDownload.get(index).get("id").toString()));  //delete database

        addDownloadsfromQueue();
    }

    /**
     * Goes through DownloadOnPool, where PAUSED passes the limit check because the entry already
     * holds a slot. The new task sees a nonzero byte count and resumes with a Range request.
     */
    public void resume(int index) {
        DownloadOnPool(index);
    }

    /**
     * Opens the file with ACTION_VIEW, using a MIME type from Utils.getMimeType and a Uri from
     * Utils.getUri. The read-permission flag lets the receiving app read that Uri. Any failure,
     * such as no matching app, only shows a toast.
     */
    public void open(int index) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            File file = new File(listDownload.get(index).get("destination").toString());
            String MIME = Utils.getMimeType(file);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(Utils.getUri(Main.this, file), MIME);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), Words.get("cannotopen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes the row's contents and its database item. The entry stays in listDownload with its
     * status, so indexes used as view ids keep matching.
     */
    public void clean(int index) {
        ((LinearLayout) listDownload.get(index).get("view")).removeAllViews();
        downloadDB.deleteItem(Integer.parseInt(listDownload.get(index).get("id").toString()));  //delete database
    }

    /**
     * Taking the entry from its running task stops that task at its next chunk, so it writes no
     * stale count. Resetting the count to 0 and deleting the partial file then makes the new task
     * send a fresh request and read the length again.
     */
    public void restart(int index) {
        listDownload.get(index).put("task", null);
        listDownload.get(index).put("downloaded", 0);
        File file = new File(listDownload.get(index).get("destination").toString());
        file.delete();
        DownloadOnPool(index);
    }

    /**
     * Pauses only PREPARING and DOWNLOADING entries. QUEUE entries stay queued and are restored as
     * such.
     */
    public void pauseAll() {
        if (listDownload.size() > 0) {
            for (int i = 0; i < listDownload.size(); i++) {
                if (listDownload.get(i).get("status").equals(PREPARING) || listDownload.get(i).get("status").equals(DOWNLOADING)) {
                    pause(i);
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        setIntent(intent);
        download();
        super.onNewIntent(intent);
    }

    @Override
    public void onDestroy() {
        // Removes the ongoing notification when the activity is destroyed.
        cancelNotifications();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so the activity is not finished. The task moves behind others
        // and the home screen opens, while running downloads keep going.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        }
        moveTaskToBack(true);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }


    //MENU: toolbar---------------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {  //toolbar menu
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Toolbar titles are localised through Words, like the drawer entries.
        menu.findItem(R.id.action_settings).setTitle(Words.get("options"));
        menu.findItem(R.id.action_info).setTitle(Words.get("about"));
        menu.findItem(R.id.action_privacy).setTitle(Words.get("privacy"));
        menu.findItem(R.id.action_exit).setTitle(Words.get("exit"));

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) { //manejar seleccion de toolbar

        // Each handled item returns true. Unknown ids go to the superclass.
        if (item.getItemId() == R.id.action_exit) {
            exit();
            return true;
        }else if (item.getItemId() == R.id.action_info) {
            // The about dialog shows the app name, the version and the TEST flag. It can only be
            // closed with its button.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);

                String version = "1.0";
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                } catch (Exception e) {
                }

                alertDialog.setMessage("\n" +
                        getString(R.string.app_name) + " \n\nVersion: " + version + " "+(TEST?"T":"F")+ "\n\n"
                ).setCancelable(false).setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                }).create().show();
                return true;

            }else if(item.getItemId() == R.id.action_privacy){
                // Shows the same policy text as policy(). Its Ok sets the policy flag in memory
                // only and writes nothing to the config table.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle("Privacy Policy");

                TextView msg = new TextView(this);
                msg.setPadding(40, 80, 40, 40);
                String message = "<p style='text-align:center'>By using this App, you agree the <a href='https://developer.example/apps/terms.html'>Terms and Conditions</a>, and the <a href='https://developer.example/apps/privacy-adm.html'>Privacy Policy</a>.</p>";
                msg.setText(Html.fromHtml(message));
                msg.setMovementMethod(LinkMovementMethod.getInstance());

                alertDialog.setView(msg);

                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        policy = true;
                        dialog.cancel();
                    }
                });

                alertDialog.setCancelable(false);

                alertDialog.show();
                return true;

        }else if(item.getItemId() == R.id.action_settings){
                // Options edits the shared preferences, and onResume picks up any change when this
                // screen returns.
                startActivity(new Intent(Main.this, Options.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }



    @Override
    protected void onResume() {

            // Re-reads the preferences on every resume and acts only if a cached copy differs.
            // bufferSize and confirmExit are simply copied. A notification toggle posts or cancels
            // the notification. A new mode or limit pulls from the queue at once: raising the
            // limit from 2 to 4 with three queued entries starts two of them.
            Log.d(getClass().getSimpleName(), "--------------- onresumen");

            if (maxDownloads != Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) || bufferSize != Integer.parseInt(preference.getString("opt_buffersize", "1024")) || notifications != preference.getBoolean("opt_notifications", true) || confirmExit != preference.getBoolean("opt_confirmexit", true) || !preference.getString("opt_downloadmode", "simultaneous").equals(downloadMode)) {

                bufferSize = Integer.parseInt(preference.getString("opt_buffersize", "1024"));
                confirmExit = preference.getBoolean("opt_confirmexit", true);

                if (notifications != preference.getBoolean("opt_notifications", true)) {
                    if (preference.getBoolean("opt_notifications", true)) notification();
                    else cancelNotifications();
                    notifications = preference.getBoolean("opt_notifications", true);
                }
                if (maxDownloads != Integer.parseInt(preference.getString("opt_maximumdownloads", "10")) || !preference.getString("opt_downloadmode", "simultaneous").equals(downloadMode)) {
                    downloadMode = preference.getString("opt_downloadmode", "simultaneous");
                    maxDownloads = Integer.parseInt(preference.getString("opt_maximumdownloads", "10"));
                    addDownloadsfromQueue();
                }
            }


        super.onResume();
    }


    /**
     * A PAUSED entry always starts, because it already counts toward the limit. With a limit of 2,
     * one entry DOWNLOADING and one PAUSED, resuming the paused one starts it, while a new entry
     * goes to QUEUE.
     */
    public void DownloadOnPool(int index) {  //start the download now or put it in the queue

        // Below API 4 at most one task runs, whatever the mode preference says.
        if (SDK_VERSION < Build.VERSION_CODES.DONUT) {
            //download one file per time
            if (getTotalDownloads() >= 1 && !listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_QUEUE);
            } else {
                showMessage(index, MESSAGE_DOWNLOADING);
                new DownloadFile().execute(index);
            }
        } else if (SDK_VERSION < Build.VERSION_CODES.HONEYCOMB) {

            // Starts in simultaneous mode while fewer than the maximum are in use, in queue mode
            // only when none are, and always for a paused entry. Otherwise the entry waits in
            // QUEUE.
            if ((preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous") && getTotalDownloads() < Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))) || (preference.getString("opt_downloadmode", "simultaneous").equals("queue") && getTotalDownloads() < 1) || listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_DOWNLOADING);
                new DownloadFile().execute(index);

            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        } else {
            //each download runs on its own thread

            if ((preference.getString("opt_downloadmode", "simultaneous").equals("simultaneous") && getTotalDownloads() < Integer.parseInt(preference.getString("opt_maximumdownloads", "10"))) || (preference.getString("opt_downloadmode", "simultaneous").equals("queue") && getTotalDownloads() < 1) || listDownload.get(index).get("status").equals(PAUSED)) {
                showMessage(index, MESSAGE_DOWNLOADING);
                // Since API 11, AsyncTask.execute runs tasks one after another on a single thread,
                // so a long download would hold up every other one. Each task therefore gets its
                // own thread here.
                new DownloadFile().executeOnExecutor(new ThreadPerTaskExecutor(), index);

            } else {
                showMessage(index, MESSAGE_QUEUE);
            }
        }

    }

    /**
     * The status is set before any task starts. The read loop runs only while the entry is
     * DOWNLOADING, and getTotalDownloads must count it at once. QUEUE disables the row button so a
     * waiting entry cannot be started by hand.
     */
    public void showMessage(int index, int message) {
        if (message == MESSAGE_DOWNLOADING) {
            updateStatus(index, DOWNLOADING);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Words.get("preparing") + "...");
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText("");
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.ic_pause);
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setEnabled(true);
        } else {  //MESSAGE_QUEUE
            updateStatus(index, QUEUE);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Words.get("waitinginqueue"));
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText("");
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.ic_play);
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setEnabled(false);
        }
    }

    /**
     * Starts a new thread for every Runnable, with no pool or cap. DownloadOnPool's limit checks
     * decide how many run.
     */
    class ThreadPerTaskExecutor implements Executor {
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }

    /**
     * Swallows any exception, including the NullPointerException raised when notifications were
     * never posted and notificationManager is still null.
     */
    public void cancelNotifications() {
        try {
            notificationManager.cancel(NOTIFICATION_ALERTA_ID);
        } catch (Exception e) {
        }
    }

    //request permision---------------------------------------------------------------
    private boolean storagePermitted(Activity context, int requestcode) {
        //Check if the permission has already been granted...
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            //you can proceed

            return true;
        } else {
            // Asks for the permission and reports false right away. The user's answer arrives
            // later in onRequestPermissionsResult with this request code, and that callback reruns
            // the action.
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestcode);
            return false;
        }
    }

    /**
     * An empty grantResults array, which comes from an interrupted request, is treated as a denial
     * and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUESTCODE_STORAGE_PERMISSION_DOWNLOAD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    download();
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("permissiondenied"), Toast.LENGTH_LONG).show();
                }
                break;
            case REQUESTCODE_STORAGE_PERMISSION_ADD:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    addDownload();
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("permissiondenied"), Toast.LENGTH_LONG).show();
                }
                break;
            case REQUESTCODE_STORAGE_PERMISSION_FOLDER:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(this, Explorer.class));
                } else {
                    Toast.makeText(getApplicationContext(), Words.get("permissiondenied"), Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    //end resquest permission---------------------------------------------------------------


    //threads----------------------------------------------------------------------------------------
    private class DownloadFile extends AsyncTask<Integer, Integer, Void> { //Hilo.

        /**
         * Per-task state. length is the total size in bytes, downloaded the running count also
         * written back to the entry after each chunk, and progress the last whole percent.
         */
        int index;
        String url;
        long length, downloaded;
        ImageButton btnPause;
        ProgressBarText prtDownload;
        TextView txtInfo;
        int progress = 0;
        /**
         * Kept as fields so the finally block can close whichever of them were opened, whatever
         * path ended the task.
         */
        HttpURLConnection connection;
        RandomAccessFile file;
        InputStream connectionInput;

        /**
         * Nothing to do here: showMessage has already set the status and the row text before the
         * task is launched.
         */
        @Override
        protected void onPreExecute() {
        }

        /**
         * Runs on a worker thread. It claims the entry, opens the connection, fresh or ranged, and
         * copies chunks to the file until the stream ends or the entry's status or owning task
         * changes. It then sets COMPLETE or ERROR; pause and cancel leave their own status.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            try {
                // Each read fills at most bufferSize bytes, the value cached from the preference.
                byte[] data = new byte[bufferSize]; //memoria intermedia.

                index = params[0];
                // The newest task of an entry owns it: a task still blocked in a read when the
                // entry is paused and resumed, or restarted, stops at its next chunk instead of
                // going on.
                listDownload.get(index).put("task", this);

                // Row views are looked up once so onProgressUpdate and onPostExecute can update
                // them on the UI thread.
                prtDownload = ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload);
                txtInfo = ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo);
                // 0 for a new or restarted download. Otherwise it is the count already on disk,
                // from which the ranged request resumes.
                downloaded = Long.valueOf(listDownload.get(index).get("downloaded").toString());  //total length downloaded

                btnPause = ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause);
                // Replaces the row button's handler with the same status dispatch used in
                // onCreate, so rows added in this session also get one once a task runs.
                btnPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        switch ((int) listDownload.get(index).get("status")) {
                            case PREPARING:
                                pause(index);
                                break;
                            case DOWNLOADING: {
                                pause(index);
                            }
                            break;
                            case PAUSED:
                                resume(index);
                                break;
                            case COMPLETE:
                                open(index);
                                break;
                            case CANCELLED:
                                restart(index);
                                break;
                            case ERROR:
                                restart(index);
                                break;
                        }
                    }
                });

                url = listDownload.get(index).get("url").toString();
                URL download = new URL(url);

                connection = (HttpURLConnection) download.openConnection();
                // Waits up to 10 seconds for the connection to open.
                connection.setConnectTimeout(10000);

                // A fresh download sends a plain request. Last-Modified is kept so a later resume
                // can send it in If-Range.
                if (downloaded == 0) {
                    connection.connect();

                    if (connection.getHeaderField("Last-Modified") != null)
                        listDownload.get(index).put("modified", connection.getHeaderField("Last-Modified"));


                    // getContentLength returns -1 when the server sends no length. That value is
                    // stored, and the check below marks the entry ERROR.
                    length = connection.getContentLength();
                    listDownload.get(index).put("length", length);  //totalLength


                    // A non-2xx reply sets ERROR. The read loop requires DOWNLOADING, so no body
                    // from that reply reaches the file.
                    if (connection.getResponseCode() / 100 != 2) {
                        updateStatus(index, ERROR);
                        Log.d(getClass().getSimpleName(), "--------------- ERROR1");
                    }

                } else {
                    // resume from the bytes already saved
                    connection.setRequestProperty("Range", "bytes=" + downloaded + "-");
                    // If-Range makes the server send 206 with the rest only if the resource is
                    // unchanged since the stored date, and a full 200 otherwise. With 4096 bytes
                    // saved, the header sent is "bytes=4096-".
                    connection.setRequestProperty("If-Range", listDownload.get(index).get("modified").toString());

                    connection.connect();

                    // On a 206 resume the total comes from the stored entry, not from this response.
                    // Its Content-Length covers only the remaining bytes.
                    length = Long.valueOf(listDownload.get(index).get("length").toString()); //totalLength
                    // A 200 means the server ignored the range, so the count restarts at 0, the
                    // file is written again from offset 0 and the whole body's length is the total.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        downloaded = 0;
                        listDownload.get(index).put("downloaded", downloaded);
                        length = connection.getContentLength();
                        listDownload.get(index).put("length", length);
                    } else if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                        updateStatus(index, ERROR);
                        Log.d(getClass().getSimpleName(), "--------------- ERROR1");
                    }
                }

                // On a 206 this is the number of remaining bytes. A value below 1, such as -1 when
                // no length is sent, marks ERROR, and the read loop then writes nothing.
                if (connection.getContentLength() < 1) {
                    updateStatus(index, ERROR);
                    Log.d(getClass().getSimpleName(), "--------------- ERROR2");
                }

                // The "rw" mode creates the file if it is missing and keeps existing bytes for the
                // seek below.
                file = new RandomAccessFile(listDownload.get(index).get("destination").toString(), "rw");
                // Seeking to the saved byte count makes resumed bytes land after the part already
                // on disk. After a restart or a 200 reply this is offset 0. Anything past it is
                // dropped, so a shorter body leaves no old bytes behind.
                file.seek(downloaded);
                file.setLength(downloaded);

                connectionInput = connection.getInputStream();

                int total;
                // The read happens before the checks, so a chunk read after a pause or cancel is
                // neither counted nor written. The saved count stays in line with the file, and a
                // resume asks again for those bytes. The loop also ends on end of stream or when a
                // newer task has claimed the entry.
                while ((total = connectionInput.read(data)) != -1 && listDownload.get(index).get("status").equals(DOWNLOADING) && listDownload.get(index).get("task") == this) {
                    downloaded += total;
                    // Computed in long so downloaded * 100 cannot overflow for large files. For
                    // example, 512000 of 1024000 bytes gives 51200000 / 1024000 = 50.
                    progress = (int) ((downloaded * 100) / length);

                    // Progress is published before the write. onProgressUpdate runs later on the
                    // UI thread and reads the length and downloaded fields.
                    publishProgress(progress);   //update progressBar
                    file.write(data, 0, total);
                    // The count is stored only after the write, so it never exceeds the bytes on
                    // disk. This updates the in-memory entry; the next updateStatus hands the
                    // whole entry to downloadDB.
                    listDownload.get(index).put("downloaded", downloaded); //totalDownloaded

                }

                // Completion is judged by progress, not by end of stream. With integer division,
                // 1023999 of 1024000 bytes gives 99, so only a full download reaches 100. A loop
                // left by pause or cancel stays below 100. A stream that ends short of the length
                // while still DOWNLOADING is an ERROR.
                if (progress == 100) {
                    updateStatus(index, COMPLETE);
                } else if (listDownload.get(index).get("status").equals(DOWNLOADING) && listDownload.get(index).get("task") == this) {
                    updateStatus(index, ERROR);
                }
            } catch (Exception e) {
                // Any exception, such as a bad URL, a connect timeout or an I/O error, ends the
                // task in ERROR.
                Log.d(getClass().getSimpleName(), "--------------- ERROR3:" + e.getMessage());
                updateStatus(index, ERROR);
            } finally {
                // Whatever ended the task, the file, the stream and the connection are released.
                try {
                    if (file != null) file.close();
                    if (connectionInput != null) connectionInput.close();
                } catch (Exception e) {
                }
                // Disconnecting releases the connection, including after an error reply whose
                // stream was never opened.
                if (connection != null) connection.disconnect();
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Runs on the UI thread and shows the total size, the percent and the bytes received.
            prtDownload.setProgress(progress[0]);
            prtDownload.setText(progress[0] + "%");
            txtInfo.setText(Utils.convertBytes(length) + " \t" + progress[0] + "% [" + Utils.convertBytes(downloaded) + "]");
        }

        /**
         * Runs on the UI thread after the task ends and shows the final status. COMPLETE, CANCELLED
         * and ERROR pull from the queue: a PAUSED entry still counts toward the limit.
         */
        @Override
        protected void onPostExecute(Void result) {
            if (listDownload.get(index).get("status").equals(COMPLETE)) {
                prtDownload.setText(Words.get("completed"));
                txtInfo.setText(Utils.convertBytes(length) + " \t100% [" + Utils.convertBytes(downloaded) + "]");
                btnPause.setImageResource(R.drawable.ic_open);
                addDownloadsfromQueue();
            }

            // A paused row keeps the percent of its last written chunk, and the button icon
            // switches to play so a click resumes it.
            if (listDownload.get(index).get("status").equals(PAUSED)) {
                prtDownload.setText(Words.get("paused"));
                txtInfo.setText(Utils.convertBytes(length) + " \t" + progress + "% [" + Utils.convertBytes(downloaded) + "]");
                btnPause.setImageResource(R.drawable.ic_play);
            }

            if (listDownload.get(index).get("status").equals(CANCELLED)) {
                prtDownload.setText(Words.get("cancelled"));
                txtInfo.setText(Utils.convertBytes(length));
                btnPause.setImageResource(R.drawable.ic_play);
                addDownloadsfromQueue();
            }

            if (listDownload.get(index).get("status").equals(ERROR)) {
                Log.d(getClass().getSimpleName(), "--------------- ERROR");
                txtInfo.setText(Words.get("cannotdownload"));
                btnPause.setImageResource(R.drawable.ic_play);
                addDownloadsfromQueue();
            }

            // Reapplies the current filter, so a row whose status just changed appears or
            // disappears as that filter requires.
            updateLinearDownload(navigationItemSelectedId);  //update item selected in navigation menu

        }
    }




    /**
     * Maps a navigation id to its filter. Any other id, such as the downloads header, changes
     * nothing.
     */
    public void updateLinearDownload(int rElement) {
        if (rElement == R.id.nav_all) showAll();
        else if (rElement == R.id.nav_downloading) showDownloading();
        else if (rElement == R.id.nav_paused) showPaused();
        else if (rElement == R.id.nav_cancelled) showCancelled();
        else if (rElement == R.id.nav_completed) showCompleted();
    }

    /**
     * Called from the UI thread and from task threads. Each call sets the status in memory, then
     * hands the whole entry to downloadDB.
     */
    public void updateStatus(int index, int status) {
        listDownload.get(index).put("status", status);
        downloadDB.updateItem(listDownload.get(index));  //database
    }

    /**
     * Redraws a row from its stored fields, used when rows are restored at startup. Only COMPLETE,
     * PAUSED, CANCELLED and ERROR change the row. DOWNLOADING, PREPARING and QUEUE rows keep their
     * inflated look.
     */
    public void updateStatusView(int index) {
        int progress;

        long length = Long.valueOf(listDownload.get(index).get("length").toString());
        long downloaded = Long.valueOf(listDownload.get(index).get("downloaded").toString());
        try {
            // For example, 300 of 1200 bytes gives 25. A stored length of 0 makes long division
            // throw ArithmeticException, which is caught and shown as 0%.
            progress = (int) ((downloaded * 100) / length);
        } catch (Exception e) {
            progress = 0;
        }


        if (listDownload.get(index).get("status").equals(COMPLETE)) {

            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("completed"));
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setProgress(progress);

            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Utils.convertBytes(length) + " \t100% [" + Utils.convertBytes(downloaded) + "]");
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.ic_open);
            // A completed row frees its slot, so restored queued entries may start here.
            addDownloadsfromQueue();
        }

        if (listDownload.get(index).get("status").equals(PAUSED)) {
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("paused"));
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setProgress(progress);

            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Utils.convertBytes(length) + " \t" + progress + "% [" + Utils.convertBytes(downloaded) + "]");
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.ic_play);
        }


        if (listDownload.get(index).get("status").equals(CANCELLED)) {
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setText(Words.get("cancelled"));
            ((ProgressBarText) ((View) listDownload.get(index).get("view")).findViewById(R.id.pbtDownload)).setProgress(progress);
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Utils.convertBytes(length));
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.ic_play);


            // A cancelled row holds no slot either, so the queue is checked as well.
            addDownloadsfromQueue();
        }

        if (listDownload.get(index).get("status").equals(ERROR)) {
            Log.d(getClass().getSimpleName(), "--------------- ERROR");
            ((TextView) ((View) listDownload.get(index).get("view")).findViewById(R.id.txtInfo)).setText(Words.get("cannotdownload"));
            ((ImageButton) ((View) listDownload.get(index).get("view")).findViewById(R.id.btnPause)).setImageResource(R.drawable.ic_play);
        }
    }

    /**
     * Builds a smart-size banner, adds it to the given container and starts loading an ad in the
     * background.
     */
    public  void ads(String adUnit, int adLinear, boolean TEST){
        // Instantiate an AdView view
        LinearLayout linearLayout = findViewById(adLinear);
        AdView adView = new AdView(this);

        adView.setAdSize(AdSize.SMART_BANNER);

        // When TEST is true a fixed unit id replaces adUnit.
        if(TEST) adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
        else  adView.setAdUnitId(adUnit);

        linearLayout.addView(adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }


    /**
     * Reads the saved acceptance and then either goes straight to download() or shows the policy
     * dialog. Accepting saves "true" so later starts skip the dialog, and declining closes the app
     * through finishActivity.
     */
    public void policy(){

        SQLiteDatabase db = dbOpen.getWritableDatabase();

        // The acceptance lives in column 1 of the config row whose idconfig is '1', stored as the
        // text "true".
        Cursor c = db.rawQuery(" SELECT * FROM config WHERE idconfig='1'", null);

        // If there is no such row, policy keeps its current value, which is false at startup, and
        // the dialog is shown.
        if (c.moveToFirst()) {
            //POLICY////////////////////////
            if(c.getString(1).equals("true")) {
                policy = true;
            }else {
                policy = false;
            }
        }
        // The database is closed before the dialog appears. Accept opens it again to write.
        db.close();


        if(policy){  //policy already accepted
            // Already accepted, so the intent URL, if any, is handled at once.
            download();////////
        }else {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Privacy Policy");

            TextView msg = new TextView(this);
            msg.setPadding(40, 80, 40, 40);
            String message = "<p style='text-align:center'>By using this App, you agree the <a href='https://developer.example/apps/terms.html'>Terms and Conditions</a>, and the <a href='https://developer.example/apps/privacy-adm.html'>Privacy Policy</a>.</p>";
            msg.setText(Html.fromHtml(message));
            msg.setMovementMethod(LinkMovementMethod.getInstance());

            alertDialog.setView(msg);
            // Accept sets the flag and handles the intent URL, then stores "true" in the config
            // row so later starts skip the dialog.
            alertDialog.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    SQLiteDatabase db = dbOpen.getWritableDatabase();
                    policy = true;
                    dialog.cancel();
                    download();

                    ContentValues registro = new ContentValues();
                    registro.put("policy", "true");
                    //actualizamos el registro en la base de datos
                    db.update("config", registro, "idconfig='1'", null);
                    db.close();
                }
            });

            // Declining closes the app through finishActivity.
            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    policy = false;
                    finishActivity();
                }
            });

            // A dialog that cannot be cancelled ignores back and outside touches, so the user must
            // accept or decline.
            alertDialog.setCancelable(false);

            alertDialog.show();
        }
    }


    //MENU ---------------------------------------------------
    public void finishActivity() {  //finalizar todas las actividades abiertas.
        // Broadcasts the "finish_activity" action before finishing this activity.
        sendBroadcast(new Intent("finish_activity"));
        finish();
    }


    /**
     * The chosen id is remembered so task callbacks reapply this filter. The drawer closes after
     * the list is filtered.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {  //boton de navegacion seleccionado
        // Handle navigation view item clicks here.
        navigationItemSelectedId = item.getItemId();
        updateLinearDownload(item.getItemId());


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * Exits, after confirmation when confirmExit is set. If any entry is DOWNLOADING or PAUSED,
     * the message warns that downloads will be paused. Yes pauses every running entry, so it is
     * saved as PAUSED, before finishing. Without confirmation the app finishes directly and pauses
     * nothing.
     */
    public void exit() {
        if (confirmExit) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle(Words.get("exit"));

            if (isDownloading()) {
                alertDialog.setMessage(Words.get("alldownloadswillbepaused") + ". " + Words.get("doyouwantcloseapp"));
            } else {
                alertDialog.setMessage(Words.get("doyouwantcloseapp"));
            }

            alertDialog.setPositiveButton(Words.get("yes"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    pauseAll();
                    finishActivity();
                }
            });

            alertDialog.setNegativeButton(Words.get("no"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } else {
            finishActivity();
        }
    }

}
