package com.jalvolin.androiddownloadmanager;

/**
 * Declared as a field of Main, which never uses it.
 */
public class ListDownloadAdapter {
}
