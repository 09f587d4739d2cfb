// Stand-in for the AIR runtime's FREContext: the AIR runtime is a host program that no registry serves.
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The native side of one ActionScript ExtensionContext. The host gives it its activity and
 * listens to its status events.
 */
public abstract class FREContext
{
	private Activity _activity;
	private BiConsumer<String, String> _statusListener;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity()
	{
		return _activity;
	}

	/** Called by the host: the activity that the AIR application runs in. */
	public void setActivity(Activity activity)
	{
		_activity = activity;
	}

	/** Called by the host: where status events go, as (code, level). */
	public void setStatusEventListener(BiConsumer<String, String> listener)
	{
		_statusListener = listener;
	}

	/**
	 * Calls the listener at once on this thread, unlike AIR, which queues the event.
	 */
	public void dispatchStatusEventAsync(String code, String level)
	{
		if (_statusListener != null)
		{
			_statusListener.accept(code, level);
		}
	}
}
