/*
 * Queues audio files and uploads each as a multipart/form-data POST from a background AsyncTask.
 * postAudio appends an entry to a shared list under the instance lock and starts a worker if none
 * is running. The worker takes entries from the front one at a time, writes the file bytes between
 * a boundary header and tail, and keeps the body of a 200 reply. Each result, or null, goes back
 * to that entry's listener on the main thread through onProgressUpdate, and the worker clears its
 * own reference once the list drains.
 */
package com.ralvivel.server.bean;

import android.os.AsyncTask;
import android.util.Log;

import com.ralvivel.server.OnRequestFinishedListener;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class PostAudio {
	private static final String TAG = PostAudio.class.getName();

	/**
	 * One queued upload; name serves as both the form field name and the file name sent to the
	 * server.
	 */
	class FileInfo {
		public String name;
		public String path;
		public String type;
		public OnRequestFinishedListener listener;
		public String url;
	}

	private static PostAudio mInstance = null;

	/**
	 * Creates the instance lazily on the first call and returns that same one afterwards.
	 */
	public static PostAudio getInstance() {
		if (null == mInstance) {
			mInstance = new PostAudio();
		}
		return mInstance;
	}

	/**
	 * Runs off the UI thread; listeners are called on the main thread (onProgressUpdate).
	 */
	class WorkTask extends AsyncTask {

		/**
		 * The header opens each part with CRLF, two dashes and this value; the tail adds a
		 * trailing "--" to close the body.
		 */
		private static final String FORM_BOUNDARY = "AaB03x";
		
		@Override
		protected Object doInBackground(Object... params) {
			int fileNum = mFileList.size();
			String res = null;
			
			if (0 < fileNum) {
				do {
					FileInfo fi;
					synchronized (PostAudio.this) {
						// Removing index 0 uploads files in the order postAudio queued them.
						fi = mFileList.remove(0);
					}
					// Each file goes to the URL it was queued with.
					String serverUrl = fi.url;

					res = null;
					String strMIME = "multipart/form-data;boundary=" + FORM_BOUNDARY;
					try {
						URL url = new URL(serverUrl);
						HttpURLConnection conn = (HttpURLConnection) url.openConnection();
						conn.setDoInput(true);
						conn.setDoOutput(true);
						conn.setUseCaches(false);
						conn.setRequestMethod("POST");
						conn.setRequestProperty("Connection", "Keep-Alive");
						conn.setRequestProperty("Charset", "UTF-8");
						conn.setRequestProperty("Content-Type", strMIME);
						
						DataOutputStream os = new DataOutputStream(conn.getOutputStream());

						// compose binary data header
						StringBuffer head = new StringBuffer();
						// For name rec.amr and type audio/amr this writes: CRLF, --AaB03x, CRLF,
						// Content-Disposition: form-data; name="rec.amr"; filename="rec.amr",
						// CRLF, Content-Type: audio/amr, then a blank line before the bytes.
						head.append("\r\n--").append(FORM_BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"");
						head.append(fi.name).append("\"; filename=\"");
						head.append(fi.name).append("\"").append("\r\nContent-Type: ");
						head.append(fi.type).append("\r\n\r\n");
						os.write(head.toString().getBytes());

						byte[] buf = readFile(fi.path);
						// readFile gives null when the file cannot be opened or sized; the part
						// then goes out with an empty body.
						if (null != buf) {
							os.write(buf);
						}

						// compose binary data tail
						StringBuffer tail = new StringBuffer();
						tail.append("\r\n--").append(FORM_BOUNDARY).append("--\r\n");

						os.write(tail.toString().getBytes());
						os.flush();

						// read return
						int status = conn.getResponseCode();
						Log.i(TAG, "modify userinfo return status:" + status);

						if (HttpURLConnection.HTTP_OK == status) {
							StringBuilder sb = new StringBuilder();
							BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
							String line = reader.readLine();
							while (null != line) {
								// Lines are appended without separators, so line breaks in the
								// reply are dropped.
								sb.append(line);
								line = reader.readLine();
							}
							Log.i(TAG, "modify userinfo return: " + sb.toString());
							res = sb.toString();
						}

					} catch (MalformedURLException e) {
						Log.e(TAG, e.getMessage());
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
					
					// The listener hears null when the status is not 200 or the upload failed.
					if (null != fi.listener) {
						publishProgress(fi.listener, res);
					}

					// Size is checked under the same lock postAudio uses when adding, so a file
					// added now keeps the loop going; once empty, the task is cleared under it so
					// the next postAudio call starts a new task.
					synchronized (PostAudio.this) {
						fileNum = mFileList.size();
						if (0 == fileNum) {
							mTask = null;
						}
					}
				} while (0 < fileNum);
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			((OnRequestFinishedListener) values[0]).onRequestFinished((String) values[1]);
		}

		/**
		 * Sizes the buffer from available() and reads once; a short read is only logged, and the
		 * unread end of the buffer stays zero.
		 */
		private byte[] readFile(String path) {
			byte[] data = null;
			try {
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(path));
				int available = bis.available();
				data = new byte[available];
				int length = bis.read(data);
				if (available != length) {
					Log.e(TAG, "read file error; ret=" + length);
				}
				bis.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			}
			return data;
		}
	}

	/**
	 * Pending uploads shared by postAudio callers and the worker; each access shown takes the
	 * PostAudio instance lock.
	 */
	private List<FileInfo> mFileList = new ArrayList<FileInfo>();

	/**
	 * Non-null while a worker is running; the worker sets it back to null once the list is empty.
	 */
	private WorkTask mTask;

	/**
	 * The name is the text after the last slash, e.g. /sdcard/a/rec.amr gives rec.amr; with no
	 * slash, or one only at index 0, it stays "image". The type is fixed to audio/amr.
	 */
	public void postAudio(String url, String path, OnRequestFinishedListener listener) {
		int pos = path.lastIndexOf("/");
		String name = "image";
		if (0 < pos) {
			name = path.substring(pos+1);
		}
		
		postAudio(url, path, name, "audio/amr", listener);
	}
	
	public void postAudio(String url, String path, String name, String type, OnRequestFinishedListener listener) {
		FileInfo fi = new FileInfo();
		fi.name = name;
		fi.path = path;
		fi.type = type;
		fi.listener = listener;
		fi.url = url;

		synchronized (this) {
			mFileList.add(fi);

			if (null == mTask) {
				mTask = new WorkTask();
				// doInBackground does not read this argument; each entry posts to its own url.
				mTask.execute(url);
			}
		}
	}
}
