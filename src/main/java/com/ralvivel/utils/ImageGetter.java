/*
 * Fetches images by URL on a background AsyncTask and returns each result to a listener through a
 * Handler. getImage queues a request under the instance lock and starts a worker if none is
 * running. The worker repeatedly takes the head of the queue and reuses a drawable still reachable
 * through the weak-reference map, or downloads it. It then posts the result and removes the head,
 * and exits when the queue is empty. taskList and mWorkerTask are shared with caller threads and
 * guarded by the instance lock; mDrawableMap is read and written only inside the worker loop.
 */
package com.ralvivel.utils;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageGetter {
    private static final String TAG = "ImageGetter";
    private static ImageGetter mInstance;

    /**
     * Message code for a finished TaskInfo sent to the handler.
     */
    private static final int LISTENER_NOTIFY = 10;

    public interface OnImageGetterListener {
        void onImageGetter(String url, BitmapDrawable drawable);
    }

    /**
     * One request: getImage fills the URL and listener, and the worker fills mDrawable before the
     * same object is sent as the message.
     */
    class TaskInfo {
        public String mUrl;
        public OnImageGetterListener mListener;
        public BitmapDrawable mDrawable;
    }

    /**
     * Entries are held weakly, so a drawable stays cached only while something else keeps it
     * reachable. A cleared reference, or a stored null from a failed download, makes the worker
     * download again.
     */
    private Map<String, WeakReference<Drawable>> mDrawableMap;
    /**
     * The head stays in the list while it is processed and is removed only after its result has
     * been posted.
     */
    private ArrayList<TaskInfo> taskList;
    /**
     * Non-null while a worker loop is running; read and cleared only under the instance lock.
     */
    private WorkerTask mWorkerTask;
    private Handler mHandler;

    public ImageGetter() {
        mDrawableMap = new HashMap<String, WeakReference<Drawable>>();
        taskList = new ArrayList<TaskInfo>();
        // A Handler made with no arguments is bound to the looper of the thread that builds it.
        // The first getInstance call therefore decides which thread runs the callbacks, normally
        // the main thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == LISTENER_NOTIFY) {
                    TaskInfo ti = (TaskInfo) msg.obj;
                    // A null listener is allowed: the image is still fetched and cached, but no
                    // one is notified.
                    if (ti.mListener != null) {
                        ti.mListener.onImageGetter(ti.mUrl, ti.mDrawable);
                    }
                }
            }
        };
    }

    public static ImageGetter getInstance() {
        if (mInstance == null) {
            mInstance = new ImageGetter();
        }

        return mInstance;
    }

    /**
     * Returns at once; the listener later gets the drawable, or null if the download failed.
     */
    public void getImage(String url, OnImageGetterListener listener) {

        TaskInfo ti = new TaskInfo();
        ti.mUrl = url;
        ti.mListener = listener;
        synchronized (this) {
            taskList.add(ti);
            // Called under the same lock as the worker's empty check, so a request can't slip in
            // between that check and mWorkerTask being cleared.
            startTask();
        }

    }

    private void startTask() {
        // When a worker already runs, its loop will reach the new entry, so nothing more is
        // started.
        if (mWorkerTask == null) {
            mWorkerTask = new WorkerTask();
            mWorkerTask.execute();
        }
    }
    class WorkerTask extends AsyncTask<Object, Object, Object> {

        @Override
        protected Object doInBackground(Object... params) {
            while (true) {
                TaskInfo ti;
                synchronized (ImageGetter.this) {
                    // Cleared under the lock getImage queues with, so the next getImage starts a
                    // new worker.
                    if (taskList.size() == 0) {
                        mWorkerTask = null;
                        break;
                    }
                    ti = taskList.get(0);
                }
                // Requests for the same URL are handled in turn, so a later one can reuse the
                // drawable the earlier one stored.
                WeakReference<Drawable> ref = mDrawableMap.get(ti.mUrl);
                if (ref != null && ref.get() != null) {
                    ti.mDrawable = (BitmapDrawable) ref.get();
                } else {
                    Drawable drawable = download(ti.mUrl);
                    ti.mDrawable = (BitmapDrawable) drawable;
                    mDrawableMap.put(ti.mUrl, new WeakReference<Drawable>(
                            drawable));
                }
                // The TaskInfo itself is the message object, so the handler reads the URL,
                // listener and drawable from it.
                mHandler.obtainMessage(LISTENER_NOTIFY, ti).sendToTarget();
                synchronized (ImageGetter.this) {
                    taskList.remove(0);
                }
            }

            return null;
        }

        /**
         * Any failure, such as a malformed URL, a network error or undecodable data, is swallowed
         * and gives null.
         */
        private Drawable download(String urlString) {
            Drawable drawable = null;
            HttpURLConnection httpUrl = null;

            try {
                URL url = new URL(urlString);
                drawable = Drawable.createFromStream(url.openStream(), urlString);
            } catch (Exception e) {
            } finally {
                if (httpUrl != null) {
                    httpUrl.disconnect();
                }
            }

            return drawable;
        }
    }
}
