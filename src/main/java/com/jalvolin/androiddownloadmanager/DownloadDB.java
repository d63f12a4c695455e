package com.jalvolin.androiddownloadmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Keeps the download entries in the downloads table of Main's database. Background tasks write
 * through it too, so the shared connection stays open.
 */
public class DownloadDB {

    private SQLiteDatabase db;

    public DownloadDB(Context context) {
        db = new DBApp(context, "downloadmanager", null, 2).getWritableDatabase();
    }

    /**
     * Every saved entry, in the order saved. "status" is an Integer, as Main compares it with
     * equals and casts it to int.
     */
    public LinkedList<HashMap<String, Object>> getItems() {
        LinkedList<HashMap<String, Object>> items = new LinkedList<HashMap<String, Object>>();
        Cursor c = db.rawQuery("SELECT id, url, name, destination, status, length, downloaded, modified FROM downloads ORDER BY id", null);
        while (c.moveToNext()) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("id", c.getInt(0));
            item.put("url", c.getString(1));
            item.put("name", c.getString(2));
            item.put("destination", c.getString(3));
            item.put("status", c.getInt(4));
            item.put("length", c.getLong(5));
            item.put("downloaded", c.getLong(6));
            item.put("modified", c.isNull(7) ? "" : c.getString(7));
            items.add(item);
        }
        c.close();
        return items;
    }

    /**
     * Saves a new entry and puts its row id under "id".
     */
    public void addItem(HashMap<String, Object> item) {
        ContentValues values = state(item);
        values.put("url", item.get("url").toString());
        values.put("name", item.get("name").toString());
        values.put("destination", item.get("destination").toString());
        item.put("id", (int) db.insert("downloads", null, values));
    }

    public void updateItem(HashMap<String, Object> item) {
        db.update("downloads", state(item), "id=?", new String[]{item.get("id").toString()});
    }

    public void deleteItem(int id) {
        db.delete("downloads", "id=?", new String[]{String.valueOf(id)});
    }

    private ContentValues state(HashMap<String, Object> item) {
        ContentValues values = new ContentValues();
        values.put("status", Integer.parseInt(item.get("status").toString()));
        values.put("length", Long.valueOf(item.get("length").toString()));
        values.put("downloaded", Long.valueOf(item.get("downloaded").toString()));
        values.put("modified", item.get("modified").toString());
        return values;
    }
}
