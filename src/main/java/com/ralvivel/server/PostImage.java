/*
 * Uploads images one at a time through a shared queue. Each postImage overload resolves its input
 * to a name and stream, wraps them in a FileInfo with the URL and listener, and appends it to
 * mFileList under a lock on this instance. The first add starts a WorkTask. That task drains the
 * queue, sends each item as a one-part multipart POST to the item's own URL, and reports the
 * result to the item's listener on the main thread through publishProgress. When the task finds
 * the queue empty it clears mTask under the same lock, so the next add starts a fresh task.
 */
package com.ralvivel.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

public class PostImage {
    private static final String TAG = PostImage.class.getName();
    /**
     * Non-null only while a WorkTask is draining the queue; it stops a second task from starting.
     */
    private WorkTask mTask;
    /**
     * Pending uploads in first-in, first-out order, guarded by the lock on this instance.
     */
    private List<FileInfo> mFileList = new ArrayList<FileInfo>();
    private static PostImage mInstance;
    
    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static PostImage getInstance() {
        if (mInstance == null) {
            mInstance = new PostImage();
        }
        return mInstance;
    }

    /**
     * 上传图片
     * 
     * @param path 文件路径
     */
    public void postImage(String url, String path, OnRequestFinishedListener l) {
        // The name is the text after the last slash: "/sdcard/a/b.jpg" gives "b.jpg". With no
        // slash, or only a leading one as in "/b.jpg" (index 0), the name stays "image".
        int ipos = path.lastIndexOf("/");
        String name = "image";
        if (ipos > 0) {
            name = path.substring(ipos + 1);
        }
        // This overload always labels the upload as image/jpeg.
        postImage(url, path, name, "image/jpeg", l);
    }

    /**
     * 上传图片
     * 
     * @param url 上传到的服务器
     * @param path 图片文件路径
     * @param name 文件名
     * @param type 图片类型
     */
    public void postImage(String url, String path, String name, String type,
            OnRequestFinishedListener l) {
        // The stream opened here goes into the queue, and WorkTask's readFile closes it after
        // reading.
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            postImage(url, is, name, type, l);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (l != null) {
                l.onRequestFinished(null);
            }
        }
    }

    /**
     * 上传文件
     */
    public void postImage(String url, InputStream is, String name, String type,
            OnRequestFinishedListener l) {
        // Each item carries its own URL, so items queued together can go to different servers.
        FileInfo fi = new FileInfo();
        fi.name = name;
        fi.is = is;
        fi.type = type;
        fi.listener = l;
        fi.url = url;
        // The add and the start check share one lock with the task's final size check. An item
        // added while the task is finishing is therefore either picked up by that task or starts a
        // new one.
        synchronized (this) {
            mFileList.add(fi);

            if (mTask == null) {
                mTask = new WorkTask();
                // doInBackground takes each item's URL from its FileInfo.
                mTask.execute(url);
            }
        }
    }

    class WorkTask extends AsyncTask {
        private static final String FORM_BOUNDARY = "AaB03x";

        @Override
        protected Object doInBackground(Object... params) {
            int i = mFileList.size();
            String msg = null;
            String urlStr;
            String send_type;
            final String CONTENT_TYPE = "multipart/form-data";

            if (i > 0) {
                do {
                    FileInfo fi;
                    synchronized (PostImage.this) {
                        // Takes the oldest item, under the same lock that postImage uses to add
                        // items.
                        fi = mFileList.remove(0);
                    }
                    urlStr = fi.url;
                    // Reset for each item so that one item's response never reaches the next
                    // item's listener.
                    msg = null;
                    send_type = CONTENT_TYPE + ";boundary=" + FORM_BOUNDARY;
                    try {
                        java.net.URL url = new java.net.URL(urlStr);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        conn.setDoInput(true);
                        conn.setDoOutput(true);
                        conn.setUseCaches(false);
                        conn.setRequestMethod("POST");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("Content-Type", send_type);

                        DataOutputStream dos = new DataOutputStream(
                                conn.getOutputStream());
                        StringBuilder sb = new StringBuilder();
                        // fi.name fills both the field name and the filename. For "b.jpg" the
                        // header reads name="b.jpg"; filename="b.jpg", followed by Content-Type:
                        // image/jpeg.
                        sb.append("\r\n--").append(FORM_BOUNDARY)
                                .append("\r\n")
                                .append("Content-Disposition: form-data; name=\"")
                                .append(fi.name).append("\"; ")
                                .append("filename=\"").append(fi.name)
                                .append("\"\r\n")
                                .append("Content-Type: ").append(fi.type)
                                .append("\r\n\r\n");
                        dos.write(sb.toString().getBytes());

                        byte[] fileData = null;
                        // With no stream, only the part header and the closing boundary are sent.
                        if (fi.is != null) {
                            fileData = readFile(fi.is);
                        }
                        if (fileData != null) {
                            dos.write(fileData);
                        }
                        
                        dos.write(("\r\n" + "--" + FORM_BOUNDARY + "--" + "\r\n").getBytes());
                        dos.flush();

                        // This call completes the request and blocks until the status line
                        // arrives.
                        int res = conn.getResponseCode();
                        Log.i(TAG, "modify userinfo return status:" + res);
                        if (res == HttpURLConnection.HTTP_OK) {
                            InputStream is = conn.getInputStream();
                            StringBuilder result = new StringBuilder();
                            BufferedReader reader = new BufferedReader(
                                    new InputStreamReader(is));
                            // Lines are joined with no separator, so line breaks in the response
                            // are dropped.
                            String line = reader.readLine();
                            while (line != null) {
                                result.append(line);
                                line = reader.readLine();
                            }
                            Log.i(TAG,
                                    "modify userinfo return: "
                                            + result.toString());

                            msg = result.toString();
                        }
                    } catch (MalformedURLException e) {
                        Log.e(TAG, e.getMessage());
                    } catch (IOException e) {
                        Log.e(TAG, e.getMessage());
                    }

                    // null when the upload failed; told on the main thread
                    if (fi.listener != null) {
                        // publishProgress hands the listener and result to onProgressUpdate, which
                        // runs on the main thread.
                        publishProgress(fi.listener, msg);
                    }

                    // Checking the size and clearing mTask happen in one lock, matching postImage,
                    // so that no queued item is left without a task.
                    synchronized (PostImage.this) {
                        i = mFileList.size();
                        if (i == 0) {
                            mTask = null;
                        }
                    }
                } while (i > 0);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            ((OnRequestFinishedListener) values[0]).onRequestFinished((String) values[1]);
        }

        /**
         * Opens the path and reads it through readFile(InputStream); returns null if the file is
         * not found.
         */
        private byte[] readFile(String filepath) {
            InputStream is;
            byte[] bytes = null;
            try {
                is = new FileInputStream(filepath);
                bytes = readFile(is);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return bytes;
        }
        
        /**
         * Reads in 4096-byte chunks until end of stream, so the size need not be known in advance.
         * Closing the buffered wrapper also closes the given stream. Returns null on a read error.
         */
        private byte[] readFile(InputStream is) {
            BufferedInputStream bis;
            byte[] bytes = null;
            try {
                bis = new BufferedInputStream(is);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = bis.read(buf)) != -1;) {
                    bos.write(buf, 0, n);
                }
                bytes = bos.toByteArray();
                bis.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            return bytes;
        }
    }

    /**
     * One queued upload: part name, source stream, content type, listener to notify and target
     * URL.
     */
    class FileInfo {
        public String name;
        public InputStream is;
        public String type;
        public OnRequestFinishedListener listener;
        public String url;
    }
}
