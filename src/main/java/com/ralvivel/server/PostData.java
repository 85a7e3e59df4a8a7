/*
 * Sends one multipart/form-data POST on an AsyncTask background thread. post packs the URL, text
 * fields, files and listener into the execute arguments, and doInBackground unpacks them by
 * position. It writes every text field as a part, then every file as a part whose bytes readFile
 * loads from disk, then the closing boundary. On status 200 the joined response lines go to the
 * listener; any other status or an I/O failure gives it null. The listener runs on the background
 * thread, not the main thread.
 */
package com.ralvivel.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.Map;

public class PostData {
    private static final String TAG = "PostData";

    /**
     * Both maps must be non-null, because doInBackground loops over them without a check, and only
     * IOException is caught there.
     */
    public void post(String url, Map<String, String> params,
            Map<String, FileInfo> files,
            OnRequestFinishedListener l) {
        // The argument order here must match the positional casts at the start of doInBackground.
        new PostTask().execute(url, params, files, l);
    }
    
    class PostTask extends AsyncTask{
        /**
         * Each part starts with "--" plus this value, and the body ends with "--" plus this value
         * plus "--". The same value goes in the Content-Type header so the server can split the
         * parts.
         */
        private static final String FORM_BOUNDARY ="AaB03x";
        @Override
        protected Object doInBackground(Object... params) {
            // Positions 0 to 3 are url, text fields, files and listener, as packed by post.
            String str_url = (String)params[0];
            @SuppressWarnings("unchecked")
            Map<String,String> paramap = (Map<String,String>)params[1];
            @SuppressWarnings("unchecked")
            Map<String,FileInfo> files = (Map<String,FileInfo>)params[2];
            OnRequestFinishedListener l = (OnRequestFinishedListener)params[3];
            String msg = null;
            try {
                final String CONTENT_TYPE = "multipart/form-data";
                String send_type = CONTENT_TYPE + ";boundary=" + FORM_BOUNDARY;
                // Fully qualified because this package declares its own class named URL.
                java.net.URL url = new java.net.URL(str_url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.setDoOutput(true);
                conn.setUseCaches(false);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Connection", "Keep-Alive");
                conn.setRequestProperty("Charset", "UTF-8");
                conn.setRequestProperty("Content-Type", send_type);

                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                StringBuilder sb = new StringBuilder();
                // Each text part is CRLF, the boundary line, a header, a blank line, then the
                // value. For example, key "a" with value "1" gives
                // "\r\n--AaB03x\r\nContent-Disposition: form-data; name=\"a\"\r\n\r\n1\r\n".
                for (Map.Entry<String,String> entry : paramap.entrySet()) {
                    sb.append("\r\n");
                    sb.append("--");
                    sb.append(FORM_BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"");
                    sb.append(entry.getKey());
                    sb.append("\"\r\n\r\n");
                    sb.append(entry.getValue());
                    sb.append("\r\n");
                }
                // All text parts are sent in one write, before any file part.
                dos.write(sb.toString().getBytes());

                for (Map.Entry<String,FileInfo> entry : files.entrySet()) {
                    FileInfo fi = entry.getValue();
                    // The builder is reused, so it is cleared before each file's header is built.
                    sb.setLength(0);
                    sb.append("\r\n");
                    sb.append("--");
                    sb.append(FORM_BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"");
                    sb.append(entry.getKey());
                    sb.append("\"; filename=\"");
                    sb.append(fi.fileName);
                    sb.append("\"\r\n");
                    sb.append("Content-Type: ");
                    sb.append(fi.fileType);
                    sb.append("\r\n\r\n");
                    dos.write(sb.toString().getBytes());
                    
                    // readFile returns null when the file cannot be opened; the part's header is
                    // then still sent, followed by an empty body.
                    byte[] fileData = readFile(fi.filePath);
                    if (fileData != null) {
                        dos.write(fileData);
                    }
                }
                // The closing boundary ends the whole body and must come after the last part.
                dos.write(("\r\n" + "--" + FORM_BOUNDARY + "--" + "\r\n").getBytes());
                dos.flush();

                // This call completes the request and blocks until the status line arrives.
                int res = conn.getResponseCode();
                Log.i(TAG, "modify userinfo return status:" + res);
                if (res == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    StringBuilder result = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    // Lines are joined with no separator, so line breaks in the response are
                    // dropped.
                    String line = reader.readLine();
                    while (line != null) {
                        result.append(line);
                        line = reader.readLine();
                    }
                    Log.i(TAG, "modify userinfo return: " + result.toString());
                    msg = result.toString();
                }
           } catch (MalformedURLException e) {
               Log.e(TAG, e.getMessage());
           } catch (IOException e) {
               Log.e(TAG, e.getMessage());
           }
            
            // msg stays null when the status is not 200 or the request failed
            if (l != null) {
                // This runs on the background thread, so the listener must not touch views
                // directly.
                l.onRequestFinished(msg);
            }
            
            return null;
        }
        
        /**
         * Sizes the array from available() and fills it with a single read. A short read is only
         * logged, and the array is still returned. Returns null if the file cannot be opened.
         */
        private byte[] readFile(String filepath) {
            BufferedInputStream bis;
            byte[] bytes = null;
            try {
                bis = new BufferedInputStream(new FileInputStream(filepath));
                int len = bis.available();
                bytes = new byte[len];
                int ret = bis.read(bytes);
                if (len != ret) {
                    Log.e(TAG, "read file error; ret=" + ret);
                }
                bis.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
            return bytes;
        }
    }
    
    /**
     * A non-static inner class, so instances are created through a PostData instance. fileName
     * goes into the filename attribute, fileType into the part's Content-Type, and filePath is the
     * file that readFile opens.
     */
    public class FileInfo {
        public String filePath;
        public String fileName;
        public String fileType;
    }
    
}
