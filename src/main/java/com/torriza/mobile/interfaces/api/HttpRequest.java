/*
 * Blocking HTTP POST helper: it builds a URL-encoded form from a map, sends it with the device's
 * client string as user agent and returns the reply body as text. Each call makes and shuts down
 * its own DefaultHttpClient, so nothing is shared between calls, and it must run off the UI
 * thread.
 */
package com.torriza.mobile.interfaces.api;

import com.torriza.mobile.config.IConfig;
import com.torriza.mobile.config.IRequestParam;
import com.torriza.mobile.device.DeviceManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HttpRequest {

	/**
	 * Posts the params as a form in the given encoding and returns the reply body.
	 */
	public static String sendRequestFromHttpClient(String url, Map<String, String> params, String encode) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Form fields follow the map's iteration order.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		// The same encode names the charset of the form body and of the reply decoding below.
		post.setEntity(new UrlEncodedFormEntity(pairs, encode));
		post.setHeader(IRequestParam.USER_AGENT, DeviceManager.getClientParameter());

		HttpParams httpParams = new BasicHttpParams();
		// Both timeouts come from IConfig: one for opening the connection, one for waiting on
		// data.
		HttpConnectionParams.setConnectionTimeout(httpParams, IConfig.HTTP_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, IConfig.SOCKET_TIMEOUT);
		DefaultHttpClient client = new DefaultHttpClient(httpParams);
		try {
			HttpResponse response = client.execute(post);
			return EntityUtils.toString(response.getEntity(), encode);
		} finally {
			// Runs whether execute and reading the body succeed or throw, releasing the client's
			// connections; any exception still reaches the caller.
			client.getConnectionManager().shutdown();
		}
	}
}
