package com.arellomobile.android.push.utils.rich;

import android.content.Context;

import com.arellomobile.android.push.request.RequestManager;

import java.io.IOException;
import java.net.URL;

/**
 * A rich push page's template, fetched from its url.
 */
public class WebLayout
{
	private String mUrl;

	public WebLayout(String url)
	{
		this.mUrl = url;
	}

	/**
	 * Fetches the whole body at mUrl; readAll closes the stream, and any I/O failure reaches the
	 * caller as IOException.
	 */
	public byte[] getLayout(Context context) throws IOException
	{
		return RequestManager.readAll(new URL(mUrl).openStream());
	}
}
