package com.arellomobile.android.push.utils.rich;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rich page fetch's start: runs GetPageTask for each page id of the system property pages
 * against the server that push.server names, and prints what the listener gets. README.md gives
 * the command.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPageExample
{
	/** What the listener got, a line a call. */
	public static List<String> fetch(String richPageId) throws Exception
	{
		// One entry per listener call, so the tests can see that the listener was called exactly
		// once.
		List<String> calls = new ArrayList<String>();
		GetPageTask task = new GetPageTask(RuntimeEnvironment.getApplication(), new GetPageTask.OnPageLoadListener()
		{
			public void onPageLoadSuccess(byte[] data, String title)
			{
				calls.add("onPageLoadSuccess \"" + title + "\" " + new String(data, StandardCharsets.UTF_8));
			}

			public void onPageLoadFailed()
			{
				calls.add("onPageLoadFailed");
			}
		}, richPageId);
		// get waits for the background work. The listener is called on the main looper, which
		// Robolectric holds until idle() runs it.
		task.execute().get();
		shadowOf(Looper.getMainLooper()).idle();
		return calls;
	}

	@Test
	public void run() throws Exception
	{
		// A comma list such as -Dpages=1,404; it defaults to page 1.
		for (String id : System.getProperty("pages", "1").split(","))
		{
			System.out.println("page " + id + ": " + String.join("\n", fetch(id)));
		}
	}
}
