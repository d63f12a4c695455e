/*
 * Shows the names of the files in the download folder, read once when the screen is created. A
 * tapped name is joined to that folder, and the file is handed to the system as a VIEW intent that
 * grants read access. The intent carries the URI from Utils.getUri and the type from
 * Utils.getMimeType. The screen listens for "finish_activity" between onCreate and onDestroy, like
 * the other screens.
 */
package com.jalvolin.androiddownloadmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Lists the files in the download folder; a tap opens one as Main.open() does.
 */
public class Explorer extends AppCompatActivity {

    private ListView listFiles;

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer);
        registerReceiver(finishReceiver, new IntentFilter("finish_activity"));

        // final so the click listener can resolve tapped names against the same folder.
        final File folder = Utils.getFolderDownload();
        // File.list returns null when the folder is missing or unreadable; an empty array is then
        // used, so the list shows nothing instead of failing.
        String[] names = folder.list();
        listFiles = findViewById(R.id.listFiles);
        listFiles.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names == null ? new String[0] : names));

        listFiles.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The adapter holds plain names, so the item at the tapped position is the
                    // file name inside folder.
                    File file = new File(folder, parent.getItemAtPosition(position).toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Without this grant the receiving app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(Utils.getUri(Explorer.this, file), Utils.getMimeType(file));
                    startActivity(intent);
                } catch (Exception e) {
                    // Any failure, such as no installed app handling the type, ends in a toast
                    // instead of a crash.
                    Toast.makeText(getApplicationContext(), Words.get("cannotopen"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }
}
