package com.jalvolin.androiddownloadmanager;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The download entries in memory, each holding its row under "view". An entry's index is its
 * row's view id, so entries are never removed. Download tasks read it from their own threads.
 */
public class ListDownload {

    private LinkedList<HashMap<String, Object>> list = new LinkedList<HashMap<String, Object>>();

    public ListDownload(Context context) {
    }

    public synchronized int addDownload(HashMap<String, Object> item, View view) {
        item.put("view", view);
        ((TextView) view.findViewById(R.id.txtName)).setText(item.get("name").toString());
        list.add(item);
        return list.size() - 1;
    }

    /**
     * A new entry named after the URL's file, saved into the download folder.
     */
    public int addDownload(String url, View view) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : uri.getHost();

        HashMap<String, Object> item = new HashMap<String, Object>();
        item.put("url", url);
        item.put("name", name);
        item.put("destination", new File(Utils.getFolderDownload(), name).getAbsolutePath());
        item.put("status", Main.PREPARING);
        item.put("length", 0L);
        item.put("downloaded", 0L);
        item.put("modified", "");
        return addDownload(item, view);
    }

    public synchronized HashMap<String, Object> get(int index) {
        return list.get(index);
    }

    public synchronized HashMap<String, Object> getLast() {
        return list.getLast();
    }

    public synchronized int size() {
        return list.size();
    }
}
