/*
 * Sends form POSTs and query-string GETs through Apache HttpClient and returns the response body
 * as UTF-8 text, or null when the status is not 200. post and get each build a request and pass it
 * to execute, which copies the given headers onto it before sending. The clients come from an
 * array held by GlobalApplication: index 0 serves POST and index 1 serves GET. getNewHttpClient
 * builds a client whose thread-safe connection manager is registered only for plain http on port
 * 80, with a 10 s connect timeout and a 20 s read timeout.
 */
package com.rentano.xiaomaolv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentano.xiaomaolv.GlobalApplication;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP请求
 */
public class HttpUtil {
	/**
	 * Milliseconds: 10 s to open a connection, and SO_TIMEOUT allows 20 s without data while
	 * reading.
	 */
	private static final int CONNECTION_TIMEOUT = 10 * 1000;
	private static final int SO_TIMEOUT = 20 * 1000;

	/** 多线程共用的HttpClient，带超时 */
	public static HttpClient getNewHttpClient(Context context) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// The same params object configures both the connection manager and the client, so both
		// timeouts apply to every request.
		return new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
	}

	/** POST表单，返回应答文本；HTTP状态不是200时返回null */
	public static String post(String url, List<BasicNameValuePair> params, List<BasicHeaderElement> headers,
			Context context) throws IOException {
		HttpPost post = new HttpPost(url);
		// The params are sent as an application/x-www-form-urlencoded body in UTF-8.
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		return execute(getClient(context, 0), post, headers);
	}

	/** GET，参数拼在地址后 */
	public static String get(String url, List<BasicNameValuePair> params, List<BasicHeaderElement> headers,
			Context context) throws IOException {
		// The '?' is added even when params is empty, e.g. "a/b" with no params becomes "a/b?",
		// and with [x=1, y=2] it becomes "a/b?x=1&y=2".
		HttpGet get = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
		return execute(getClient(context, 1), get, headers);
	}

	/** 网络是否打开 */
	public static boolean isOpenNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// GlobalApplication里的两个连接
	private static HttpClient getClient(Context context, int index) {
		// The application context must be a GlobalApplication, and index picks one client from the
		// pool array it holds.
		return ((GlobalApplication) context.getApplicationContext()).getHttpConnPool()[index];
	}

	private static String execute(HttpClient client, HttpRequestBase request, List<BasicHeaderElement> headers)
			throws IOException {
		for (BasicHeaderElement header : headers)
			request.addHeader(header.getName(), header.getValue());
		HttpResponse response = client.execute(request);
		// The body is read in full before the status is checked, so the response stream is
		// consumed on both outcomes.
		String text = EntityUtils.toString(response.getEntity(), "UTF-8");
		// Any status other than 200, e.g. 201 or 404, yields null instead of the text.
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ? text : null;
	}
}
