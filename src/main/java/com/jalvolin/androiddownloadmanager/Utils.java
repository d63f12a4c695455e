/*
 * Static helpers: a regex presence test, a readable size formatter, a file-to-Uri converter that
 * switches to a FileProvider from Android 7.0 on, a MIME type lookup with a wildcard fallback, and
 * a getter that creates the Downloads folder on external storage when absent.
 */
package com.jalvolin.androiddownloadmanager;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static boolean find(String string, String regex){
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(string);
        if(m.find()) return true;
        else return false;
    }

    public static String convertBytes(long bytes){
        double value=Double.parseDouble(""+bytes);
        String convert=bytes+" B";
        // Each larger threshold overwrites the previous result and rounds to two decimals, e.g.
        // 1536 gives 1.5 KB and 1048576 gives 1.0 MB rather than 1024.0 KB.
        if(value>=1024.0) convert=Math.round((value/1024.0)*100)/100.0+" KB";
        if(value>=1048576.0) convert=Math.round((value/1048576.0)*100)/100.0+" MB";
        if(value>=1073741824.0) convert=Math.round((value/1073741824.0)*100)/100.0+" GB";
        return convert;
    }

    public static Uri getUri(Context context, File file){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String authority="com.jalvolin.androiddownloadmanager.provider";
            // The authority must match a provider declared for the app, or getUriForFile throws.
            return FileProvider.getUriForFile(context, authority, file);
        }
        else return Uri.fromFile(file);
    }

    public static String getMimeType(File file){
        Uri fileUri=Uri.fromFile(file);
        String extension=MimeTypeMap.getFileExtensionFromUrl(fileUri.toString());
        String type=MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
        if(type==null) return "*/*";
        else return type;
    }

    public static File getFolderDownload(){
        File folderDownload=new File(Environment.getExternalStorageDirectory(), "Downloads");
        if(!folderDownload.exists()) folderDownload.mkdirs();
        return folderDownload;
    }
}
