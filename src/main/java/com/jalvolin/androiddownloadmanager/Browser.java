package com.jalvolin.androiddownloadmanager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Browser extends AppCompatActivity {

    private EditText txtUrl;
    private WebView webView;

    /**
     * Main.finishActivity() sends "finish_activity" to close every open screen.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browser);
        // Registering here pairs with the unregister in onDestroy; without it the
        // "finish_activity" broadcast would leave this screen open.
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));

        txtUrl = findViewById(R.id.txtUrl);
        txtUrl.setHint(Words.get("searchurl"));
        webView = findViewById(R.id.webView);
        // Links open inside this view instead of another browser.
        webView.setWebViewClient(new WebViewClient());

        txtUrl.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                String url = txtUrl.getText().toString().trim();
                if (!Utils.find(url, "://")) url = "http://" + url;
                webView.loadUrl(url);
                // Returning true tells the editor the action was handled, so no default action
                // runs after the load.
                return true;
            }
        });

        // A file offered by a page is handed to Main as a VIEW intent, as a browser hands a link
        // over; Main.download() applies its URL rules.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Browser.this);
                alertDialog.setMessage(Words.get("doyouwantdownload"));
                alertDialog.setPositiveButton(Words.get("yes"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The explicit component sends the intent straight to Main, so the system
                        // offers no other app even though the action is VIEW.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url), Browser.this, Main.class));
                    }
                });
                alertDialog.setNegativeButton(Words.get("no"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cancelling only closes the dialog; nothing is passed on and no entry is
                        // created.
                        dialog.cancel();
                    }
                });
                alertDialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy keeps the receiver from outliving the activity it
        // finishes.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
