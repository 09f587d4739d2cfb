/*
 * Runs GetPageTask against a local PushServer that serves stub pages, through
 * GetPageExample.fetch, and checks the listener's calls for a known page, an unknown page and a
 * stopped server.
 */
package com.arellomobile.android.push.utils.rich;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class GetPageTaskTest
{
	private HttpServer server;

	@Before
	public void startServer() throws Exception
	{
		// Port 0 lets the server take any free port; the push.server property then points
		// RequestManager.host at it instead of the real host.
		server = PushServer.start(new File("stubs/pushserver/pages"), 0);
		System.setProperty("push.server", "http://localhost:" + server.getAddress().getPort());
	}

	@After
	public void stopServer()
	{
		server.stop(0);
		System.clearProperty("push.server");
	}

	@Test
	public void fetchesAPageOnce() throws Exception
	{
		assertEquals(Arrays.asList("onPageLoadSuccess \"Route 36 opening hours\" <?xml version=\"1.0\" encoding=\"utf-8\"?>\n<page>\n"
				+ "\t<title>Opening hours</title>\n\t<text>Monday to Friday, 9:00 to 18:00</text>\n</page>\n"), GetPageExample.fetch("1"));
	}

	@Test
	public void failsOnAnUnknownPageOrWithoutAServer() throws Exception
	{
		assertEquals(Arrays.asList("onPageLoadFailed"), GetPageExample.fetch("404"));
		// With no server, even page 1 fails through the listener rather than throwing.
		server.stop(0);
		assertEquals(Arrays.asList("onPageLoadFailed"), GetPageExample.fetch("1"));
	}
}
