/*
 * Sends requests built by ProtocolBase objects over HTTP, each on a new background thread. It
 * hands the reply body to the protocol's parseProtocol, or null when the status is not 200 or a
 * caught exception occurs. GET and POST in send and both uploads use protocol.getUrl(). PUT,
 * DELETE, sendPic and the credentialed send use the url given to setURL, so that call must come
 * first. The protocol's callback therefore runs off the caller's thread. A static map of canned
 * replies lets sendForTest feed parseProtocol without touching the network.
 */
package com.ralvivel.Tools;

import android.graphics.Bitmap;
import android.net.http.AndroidHttpClient;

import com.ralvivel.protocols.ProtocolBase;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class Network {
	/**
	 * Verb codes matched by the switch statements; a value outside these falls through every case,
	 * and the callback then receives null.
	 */
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int PUT = 2;
	public static final int DELETE = 3;

	/**
	 * Milliseconds, so 90 seconds; used both in HttpParams and on HttpURLConnection.
	 */
	private final int TIMEOUT_CONNECTION = 90000;
	private final int TIMEOUT_SOCKET = 90000;
	
    /**
     * Static, so shared by every instance, and created lazily by addTestResponse; keyed by command
     * name, where adding the same cmd again replaces the earlier reply.
     */
    static HashMap<String, String> testResponse = null;

	/**
	 * Written only by sendUrl; the other methods declare a local of the same name, so concurrent
	 * sendUrl calls on one instance share this field.
	 */
	HttpResponse response;

	/**
	 * Target address for PUT, DELETE, sendPic and the credentialed send; stays null until setURL
	 * is called.
	 */
	String url = null;

	public static void addTestResponse(String cmd, String response) {
		if (testResponse == null)
			testResponse = new HashMap<String, String>();
		testResponse.put(cmd, response);
		MyLog.d("TEST SERVER", "cmd=" + cmd + ",response=" + response);
	}

	/**
	 * Runs synchronously on the caller's thread, unlike send; the protocol gets null when no reply
	 * was ever registered or cmd has no entry, since HashMap.get returns null for a missing key.
	 */
	public void sendForTest(ProtocolBase protocol, String cmd, int verb) {
		if (testResponse == null) {
			protocol.parseProtocol(null);
		} else {
			protocol.parseProtocol(testResponse.get(cmd));
		}
	}

	/**
	 * Returns this so configuration and sending chain, e.g. network.setURL(u).send(...).
	 */
	public Network setURL(String url) {
		this.url = url;
		return this;
	}

	/**
	 * Reads the whole stream with readLine, which strips line terminators, so "a\r\nb" becomes
	 * "ab". Decodes as GBK when isGbk is set, else with the platform default charset. A null
	 * stream gives "", and the stream is closed even if reading throws.
	 */
	public String convertStreamToString(InputStream is, boolean isGbk)
			throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			try {
				BufferedReader reader = null;
				if (isGbk) {
					reader = new BufferedReader(new InputStreamReader(is, "gbk"));
				} else {
					reader = new BufferedReader(new InputStreamReader(is));
				}
				String line = null;
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				is.close();
			}
			return sb.toString();
		} else {
			return "";
		}
	}

	public void send(final ProtocolBase protocol, final int verb,
			final boolean isGBK) {
		new Thread() {
			public void run() {
				// The packaged string is appended to protocol.getUrl() for GET and sent as a UTF-8
				// body for POST and PUT; for DELETE it is only logged.
				String strProtocol = protocol.packageProtocol();
				String strResult = null;
				boolean isSuccess = false;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						TIMEOUT_CONNECTION);
				HttpConnectionParams.setSoTimeout(httpParameters,
						TIMEOUT_SOCKET);
				HttpProtocolParams.setUserAgent(httpParameters,
						"android");
				HttpResponse response;
				switch (verb) {
				case GET:
					String request_url = protocol.getUrl() + strProtocol;
					// trim strips leading and trailing whitespace from the combined address, which
					// a URI cannot contain.
					HttpGet getVerb = new HttpGet(request_url.trim());
					getVerb.setHeader("Accept", "application/json");
					getVerb.addHeader("charset", "UTF-8");
					MyLog.e("GET", request_url);
					try {
						// This client is built without httpParameters, so the timeouts and user
						// agent configured above are not applied to GET.
						response = new DefaultHttpClient().execute(getVerb);
						// Only 200 counts as success; any other code, including other 2xx codes,
						// leaves isSuccess false and the protocol receives null.
						if (response.getStatusLine().getStatusCode() == 200) {
							isSuccess = true;
							strResult = EntityUtils.toString(response
									.getEntity());
							MyLog.e("HTTP GET", strResult);
						} else {
							MyLog.e("getStatusCode", ""
									+ response.getStatusLine().getStatusCode()
									+ "[]");
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						strResult = null;
					} catch (IOException e) {
						MyLog.e("network", "1time out---------");
						e.printStackTrace();
						strResult = null;
					}
					break;
				case POST:
					HttpPost postVerb = null;
					try {
						postVerb = new HttpPost(protocol.getUrl());
						MyLog.e("POST", strProtocol);
						MyLog.e("POST", protocol.getUrl());
						StringEntity entity = new StringEntity(strProtocol,
								"UTF-8");

						postVerb.setEntity(entity);
						postVerb.setHeader("Accept", "application/json");
						postVerb.addHeader("charset", "UTF-8");
						response = new DefaultHttpClient(httpParameters)
								.execute(postVerb);
						int nState = response.getStatusLine().getStatusCode();
						MyLog.e("nState", nState+"");
						if (nState == 200) {
							isSuccess = true;
							strResult = EntityUtils.toString(response
									.getEntity());
							MyLog.e("HTTP POST", strResult);
						} else {
							MyLog.e(
									"getStatusCode",
									""
											+ response.getStatusLine()
													.getStatusCode() + "_"
											+ response.getStatusLine()
													.getReasonPhrase());
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						strResult = null;
					} catch (IOException e) {
						e.printStackTrace();
						strResult = null;
					}
					break;

				case PUT:
					try {
						HttpPut putVerb = new HttpPut(url);
						MyLog.e("PUT", strProtocol);
						MyLog.e("PUT_url", url);
						StringEntity entity = new StringEntity(strProtocol,
								"UTF-8");
						putVerb.setEntity(entity);
						putVerb.setHeader("Accept", "application/json");
						putVerb.addHeader("charset", "UTF-8");
						response = new DefaultHttpClient(httpParameters)
								.execute(putVerb);
						if (response.getStatusLine().getStatusCode() == 200) {
							isSuccess = true;
							strResult = EntityUtils.toString(response
									.getEntity());
							MyLog.e("HTTP PUT", strResult);
						} else {
							// The error body is read for logging only; isSuccess stays false, so
							// the protocol still gets null.
							strResult = EntityUtils.toString(response
									.getEntity());
							MyLog.e("getStatusCode", response.getStatusLine()
									.getStatusCode() + "");
							MyLog.e("error", strResult);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						strResult = null;
					} catch (IOException e) {
						e.printStackTrace();
						strResult = null;
					}
					break;

				case DELETE:
					try {
						// DELETE carries no body; the packaged protocol string is just logged.
						HttpDelete delete = new HttpDelete(url);
						delete.setHeader("Accept", "application/json");
						delete.setHeader("Content-type", "application/json");
						MyLog.e("DELETE", strProtocol);
						MyLog.e("DELETE_url", url);
						response = new DefaultHttpClient(httpParameters)
								.execute(delete);
						if (response.getStatusLine().getStatusCode() == 200) {
							isSuccess = true;
							strResult = EntityUtils.toString(response
									.getEntity());
							MyLog.e("HTTP DELETE", strResult);
						} else {
							MyLog.e("error", strResult);
						}

						MyLog.e(
								"getStatusCode",
								""
										+ response.getStatusLine()
												.getStatusCode() + "[]");
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						strResult = null;
					} catch (IOException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ParseException e) {
						e.printStackTrace();
						strResult = null;
					}
					break;
				}
				// Each caught failure has left isSuccess false, so parsers must accept null as the
				// failure signal; this call runs on the worker thread.
				if (isSuccess) {
					protocol.parseProtocol(strResult);
				} else {
					protocol.parseProtocol(null);
				}
			}
		}.start();
	}

	/**
	 * Handles only GET, aimed at the url field plus the packaged protocol. The reply is un-gzipped
	 * when the entity is gzip-encoded, and decoded as GBK when isGBK is set.
	 */
	public void sendPic(final ProtocolBase protocol, final int verb,
			final boolean isGBK) {
		new Thread() {
			public void run() {
				String strProtocol = protocol.packageProtocol();
				String strResult = null;
				boolean isSuccess = false;
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						TIMEOUT_CONNECTION);
				HttpConnectionParams.setSoTimeout(httpParameters,
						TIMEOUT_SOCKET);
				HttpProtocolParams.setUserAgent(httpParameters,
						"android");
				HttpResponse response;
				switch (verb) {
				case GET:
					String request_url = url + strProtocol;
					HttpGet getVerb = new HttpGet(request_url.trim());
					// Created with an empty user agent and closed after the try, so each call
					// releases its own client.
					AndroidHttpClient androidClient = AndroidHttpClient
							.newInstance("");
					MyLog.e("GET", request_url);
					try {
						response = androidClient.execute(getVerb);
						if (response.getStatusLine().getStatusCode() == 200) {
							isSuccess = true;
							HttpEntity entity = response.getEntity();
							strResult = convertStreamToString(
									AndroidHttpClient.getUngzippedContent(entity), isGBK);

							MyLog.e("HTTP GET", strResult);
						} else {
							// On a non-200 status the same HttpGet is executed a second time with
							// a DefaultHttpClient, and only that second body is logged; the
							// protocol still receives null.
							response = new DefaultHttpClient(httpParameters)
									.execute(getVerb);
							strResult = EntityUtils.toString(response
									.getEntity());
							MyLog.e("getStatusCode", response.getStatusLine()
									.getStatusCode() + "[]");
							MyLog.e("error", strResult);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						strResult = null;
					} catch (ConnectTimeoutException e) {
						e.printStackTrace();
						strResult = null;
					} catch (IOException e) {
						MyLog.e("network", "1time out---------");
						e.printStackTrace();
						strResult = null;
					}
					androidClient.close();
					break;
				}
				if (isSuccess) {
					protocol.parseProtocol(strResult);
				} else {
					protocol.parseProtocol(null);
				}
			}
		}.start();
	}

	/**
	 * Acts only on POST. It hands the url field and a freshly packaged body to sendUrl on a new
	 * thread. For any other verb the thread ends without calling parseProtocol.
	 */
	public void send(final ProtocolBase protocol, final String userName,
			final String userPwd, final int verb, final boolean isUTF8) {
		new Thread() {
			public void run() {
				String strProtocol = protocol.packageProtocol();
				switch (verb) {
				case POST:
					MyLog.e("post data: ", strProtocol);
					sendUrl(protocol, url, protocol.packageProtocol(), userName,
							userPwd, isUTF8);
					break;
				}

			}
		}.start();
	}

	/**
	 * Runs synchronously on the caller's thread. isUTF8 picks UTF-8 or GBK for the request body
	 * only, because a 200 reply is always decoded as GBK. The user name and password travel as the
	 * userid and userpwd headers.
	 */
	void sendUrl(ProtocolBase protocol, String url, String xml, String aName,
			String aPwd, boolean isUTF8) {
		String enc = "";
		if (isUTF8)
			enc = "UTF-8";
		else
			enc = "GBK";
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				TIMEOUT_CONNECTION);
		HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);
		HttpProtocolParams.setUserAgent(httpParameters, "android");
		String strResult = null;
		HttpPost postVerb;
		postVerb = new HttpPost(url);
		MyLog.e("POST", xml);
		MyLog.e("POST", url);
		boolean isSuccess = false;
		AndroidHttpClient androidClient = AndroidHttpClient.newInstance("");
		try {
			StringEntity entity = new StringEntity(xml, enc);
			postVerb.setEntity(entity);
			postVerb.setHeader("userid", aName);
			postVerb.setHeader("userpwd", aPwd);
			postVerb.setHeader("Content-Type",
					"application/x-www-form-urlencoded");
			// Stores into the shared response field rather than a local.
			response = androidClient.execute(postVerb);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity_res = response.getEntity();

				InputStream is = AndroidHttpClient
						.getUngzippedContent(entity_res);
				strResult = convertStreamToString(is, true);

				isSuccess = true;
				MyLog.e("HTTP POST", strResult);
			} else {
				strResult = EntityUtils.toString(response.getEntity());
				MyLog.e("getStatusCode", response.getStatusLine()
						.getStatusCode() + "[]");
				MyLog.e("error", strResult.toString());
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			strResult = null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			strResult = null;
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			strResult = null;
		} catch (IOException e) {
			e.printStackTrace();
			strResult = null;
		}
		// The client is closed before the callback, so parseProtocol sees a fully read string and
		// no open connection.
		androidClient.close();
		if (isSuccess) {
			protocol.parseProtocol(strResult);
		} else {
			protocol.parseProtocol(null);
		}
	}

	/**
	 * Posts the bitmap as a multipart part named pic to protocol.getUrl(), compressed to JPEG at
	 * quality 80. With a null bitmap no body is written and the protocol receives null.
	 */
	public void uploadFile(final ProtocolBase protocol, final Bitmap bitmap,
			final String fileName) {
		new Thread() {
			@Override
			public void run() {
				boolean isSuccess = false;
				String strResult = "";
				// The random UUID plus a fixed suffix forms the boundary. It is written
				// identically in the Content-Type header and in the opening and closing
				// delimiters, and all three must match for the server to split the parts.
				String BOUNDARY = UUID.randomUUID().toString(); // 边界标识，随机生成
				try {
					String PREFIX = "--"; // 必须多两道线
					String LINE_END = "\r\n";// 换行符
					String CONTENT_TYPE = "multipart/form-data";
					URL url = new URL(protocol.getUrl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(TIMEOUT_SOCKET);
					conn.setConnectTimeout(TIMEOUT_CONNECTION);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);// 不使用缓存，Post方式，这一行，必须有
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
							+ BOUNDARY + "7d931c5d043e");
					if (bitmap != null) {
						MyLog.e("bitmap  aaaa", bitmap.getWidth()+"_"+bitmap.getHeight());
						OutputStream outputSteam = conn.getOutputStream();
						DataOutputStream dos = new DataOutputStream(outputSteam);
						StringBuffer sb = new StringBuffer();
						// With boundary B the body reads "--B\r\nContent-Disposition:
						// ...\r\nContent-Type: ...\r\nContent-Transfer-Encoding: binary\r\n\r\n",
						// then the image bytes, then "\r\n--B--".
						sb.append(PREFIX);
						sb.append(BOUNDARY + "7d931c5d043e");
						sb.append(LINE_END);
						/**
						 * 这里重点注意： name里面的值为服务器端需要的 key,只有这个key才可以得到对应的文件
						 * filename是文件的名字，包含后缀名 比如:abc.png
						 */

						sb.append("Content-Disposition: form-data; name=\"pic\"; filename=" + fileName
								+ LINE_END);
						sb.append("Content-Type: image/png" + LINE_END);
						sb.append("Content-Transfer-Encoding: binary"
								+ LINE_END);
						sb.append(LINE_END);
						MyLog.e("sb", sb.toString());
						// getBytes encodes the header text with the platform default charset.
						dos.write(sb.toString().getBytes());
						ByteArrayOutputStream output = null;
						try {
							output = new ByteArrayOutputStream();
							// Compresses into memory first so the finished bytes are written to
							// the connection in one call.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
							MyLog.e("output", output.size()+"");
							dos.write(output.toByteArray());
						} finally {
							if(output != null) {
								try {
                                    output.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
						}

						// The closing delimiter is CRLF, "--", the boundary and "--", which ends
						// the multipart body; no CRLF follows it.
						byte[] end_data = (LINE_END + PREFIX + BOUNDARY + "7d931c5d043e" + PREFIX)
								.getBytes();
						dos.write(end_data);
						dos.flush();
						dos.close();
						// getResponseCode blocks until the server answers; only a 200 reply has
						// its body read.
						int res = conn.getResponseCode();
						MyLog.d("response code",
								"response codecccccccccccccccccccccccccccc:"
										+ res+"_"+conn.getResponseMessage());
						if (res == 200) {
							isSuccess = true;
							InputStream in = conn.getInputStream();
							InputStreamReader isr = new InputStreamReader(in,
									"utf-8");
							int ch;
							// Appends one char at a time to strResult, which starts as "", so an
							// empty 200 reply reaches the protocol as "" rather than null.
							while ((ch = isr.read()) != -1) {
								strResult += (char) ch;
							}
							isr.close();
						}
					}
				} catch (MalformedURLException e) {
					// Caught exceptions leave isSuccess false, so the protocol receives null.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isSuccess) {
					protocol.parseProtocol(strResult);
				} else {
					protocol.parseProtocol(null);
				}

			}
		}.start();

	}
	/**
	 * Same request as uploadFile, but writes a text part named activity_id before the pic part,
	 * each part opened by its own boundary line.
	 */
	public void uploadPhotoFile(final ProtocolBase protocol, final Bitmap bitmap,
								final String fileName, final String activity_id) {
		new Thread() {
			@Override
			public void run() {
				boolean isSuccess = false;
				String strResult = "";
				String BOUNDARY = UUID.randomUUID().toString(); // 边界标识，随机生成
				try {
					String PREFIX = "--"; // 必须多两道线
					String LINE_END = "\r\n";// 换行符
					String CONTENT_TYPE = "multipart/form-data";
					URL url = new URL(protocol.getUrl());
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setReadTimeout(TIMEOUT_SOCKET);
					conn.setConnectTimeout(TIMEOUT_CONNECTION);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);// 不使用缓存，Post方式，这一行，必须有
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "utf-8");
					conn.setRequestProperty("connection", "keep-alive");
					conn.setRequestProperty("Accept-Encoding", "gzip,deflate");
					conn.setRequestProperty("Accept", "application/json");
					conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
							+ BOUNDARY + "7d931c5d043e");
					if (bitmap != null) {
						MyLog.e("bitmap  aaaa", bitmap.getWidth()+"_"+bitmap.getHeight());
						OutputStream outputSteam = conn.getOutputStream();
						DataOutputStream dos = new DataOutputStream(outputSteam);
						StringBuffer sb = new StringBuffer();
						sb.append(PREFIX);
						sb.append(BOUNDARY + "7d931c5d043e");
						sb.append(LINE_END);
						/**
						 * 这里重点注意： name里面的值为服务器端需要的 key,只有这个key才可以得到对应的文件
						 * filename是文件的名字，包含后缀名 比如:abc.png
						 */
						sb.append("Content-Disposition: form-data; name=\"activity_id\""
								+ LINE_END);
						sb.append(LINE_END);
						sb.append(activity_id);
						sb.append(LINE_END);
						sb.append(PREFIX);
						sb.append(BOUNDARY + "7d931c5d043e");
						sb.append(LINE_END);
						sb.append("Content-Disposition: form-data; name=\"pic\"; filename=" + fileName
								+ LINE_END);
						sb.append("Content-Type: image/png" + LINE_END);
						sb.append("Content-Transfer-Encoding: binary"
								+ LINE_END);
						sb.append(LINE_END);
						MyLog.e("sb", sb.toString());
						dos.write(sb.toString().getBytes());
						ByteArrayOutputStream output = null;
						try {
							output = new ByteArrayOutputStream();
							bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
							MyLog.e("output", output.size()+"");
							dos.write(output.toByteArray());
						} finally {
							if(output != null) {
								try {
									output.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}

						byte[] end_data = (LINE_END + PREFIX + BOUNDARY + "7d931c5d043e" + PREFIX)
								.getBytes();
						dos.write(end_data);
						dos.flush();
						dos.close();
						int res = conn.getResponseCode();
						MyLog.e("response code",
								"response codecccccccccccccccccccccccccccc:"
										+ res+"_"+conn.getResponseMessage());
						if (res == 200) {
							isSuccess = true;
							InputStream in = conn.getInputStream();
							InputStreamReader isr = new InputStreamReader(in,
									"utf-8");
							int ch;
							while ((ch = isr.read()) != -1) {
								strResult += (char) ch;
							}
							isr.close();
							MyLog.e("strResult", strResult);
						}
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (isSuccess) {
					protocol.parseProtocol(strResult);
				} else {
					protocol.parseProtocol(null);
				}

			}
		}.start();

	}
}
