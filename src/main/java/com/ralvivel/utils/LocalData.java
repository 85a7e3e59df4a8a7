/*
 * Static helpers for local persistence: a lazily created xUtils database named "baby", a digest
 * built from the current time, and a text cache in the app's private files directory that expires
 * after one day. saveNetInfo overwrites a file with a string and getNetInfo reads it back,
 * deleting the file and returning null once it is more than 24 hours old. Each call that takes a
 * context replaces the shared mContext.
 */
package com.ralvivel.utils;

import android.content.Context;

import com.lidroid.xutils.DbUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.http.util.EncodingUtils;

public class LocalData {
    private static Context mContext;
    private static DbUtils db;

    /**
     * The database is created on the first call only; later contexts are stored but do not change
     * db.
     */
    public static DbUtils getdb(Context c) {
        mContext = c;
        if (db == null) {
            db = DbUtils.create(mContext, "baby");
        }
        return db;
    }

    public static String getPP() {
        String time = TimeUtil.getCurrentTime();
        // The result changes whenever the time string from TimeUtil.getCurrentTime changes.
        return StringUtils.getDigestStr(time + "YOUR_API_SALT");
    }


    //****************存到私有目录里面
    public static void saveNetInfo(Context context, String object, String fileName) {
        mContext = context;
        // The path is built by plain concatenation with no separator, so fileName must start with
        // "/": "/news" gives ".../files/news", while "news" gives ".../filesnews" outside the
        // files directory.
        File file = new File(mContext.getFilesDir() + fileName);
        PrintStream out = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates the file, so each save replaces it. Errors are only
            // printed, and the caller is never told.
            out = new PrintStream(new FileOutputStream(file));
            out.print(object);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }


    //从私有目录文件里面读
    public static String getNetInfo(Context context, String fileName) {
        mContext = context;
        File file = new File(mContext.getFilesDir() + fileName);
        String res = "";
        if (file.exists()) {
            // 86400000 ms = 24 * 60 * 60 * 1000, one day.
            long age = System.currentTimeMillis() - file.lastModified();
            if (age > 86400000) {
                // An expired file is deleted and null is returned, just as for a missing file; a
                // file that exists but fails to read returns "".
                file.delete();
            } else {

                try {
                    FileInputStream fin = new FileInputStream(file);
                    // For a local file, available() gives the remaining size, so the buffer covers
                    // the whole file and is filled in one read.
                    int length = fin.available();
                    byte[] buffer = new byte[length];
                    fin.read(buffer);
                    // Decoded as UTF-8, which is Android's default charset and so matches what
                    // PrintStream wrote.
                    res = EncodingUtils.getString(buffer, "UTF-8");
                    fin.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return res;
            }
        }


        return null;
    }

}
