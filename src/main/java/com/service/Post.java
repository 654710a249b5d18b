/*
 * Sends one HTTP request per call over HttpURLConnection and reads the whole reply as UTF-8 text,
 * turning any I/O failure into an empty string.
 */
package com.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Plain HTTP client of the app's fetches and uploads.
 */
public class Post {

	/**
	 * GET appends the url-encoded pairs as the query, POST sends them form-encoded. Answers the
	 * response body, or an empty string when the request fails.
	 */
	public String makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			StringBuilder query = new StringBuilder();
			// Pairs are joined as name=value with '&', and both parts are URL-encoded as UTF-8; an
			// empty list gives an empty query.
			for (NameValuePair pair : params) {
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
			}
			// Only the exact string "POST" sends a body; any other method is treated as GET.
			boolean isPost = method.equals("POST");
			// For GET the query goes on the URL, and with no pairs the URL is used unchanged.
			HttpURLConnection connection = (HttpURLConnection) new URL(isPost || query.length() == 0 ? url : url + "?" + query).openConnection();
			if (isPost) {
				// Enabling output makes the connection send the form body as the request's
				// content.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = connection.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// For an HTTP error status this throws IOException, so the caller gets "" rather than
			// the error body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads in 8 KB chunks until end of stream, so the body can be of any length.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
