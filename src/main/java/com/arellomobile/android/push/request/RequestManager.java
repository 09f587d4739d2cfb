package com.arellomobile.android.push.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends requests to the push server's JSON API.
 */
public class RequestManager
{
	/**
	 * The push servers' host: the system property push.server (e.g. http://localhost:8080) where it
	 * is set, else the real one.
	 */
	public static String host(String realHost)
	{
		return System.getProperty("push.server", realHost);
	}

	/**
	 * Posts the parameters as JSON and hands a good answer to the request.
	 *
	 * @throws IOException when the server can't be reached or answers with an error status
	 */
	public static void sendRequestSync(Context context, Map<String, Object> params, GetPageRequest request) throws Exception
	{
		URL url = new URL(host("https://cp.pushwoosh.com") + "/json/1.3/" + request.getMethod());
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try
		{
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			connection.setDoOutput(true);
			// The body must be written and its stream closed before getResponseCode, which sends
			// the request and waits for the answer.
			try (OutputStream out = connection.getOutputStream())
			{
				out.write(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8));
			}

			int status = connection.getResponseCode();
			// Only 200 counts as success; any other 2xx status also throws.
			if (status != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("Push server answered " + status + " to " + url);
			}
			request.parseResponse(new JSONObject(new String(readAll(connection.getInputStream()), StandardCharsets.UTF_8)));
		}
		finally
		{
			// Runs on every path, so a failed status or a parse error still releases the
			// connection.
			connection.disconnect();
		}
	}

	/**
	 * Reads to the end of the stream and closes it, also when a read fails. An empty stream gives
	 * an empty array.
	 */
	public static byte[] readAll(InputStream in) throws IOException
	{
		try (InputStream input = in)
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = input.read(buffer)) != -1; )
			{
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		}
	}
}
