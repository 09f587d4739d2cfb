/*
 * Defines the event name strings for scanner results and turns a ZBar symbol into a small XML
 * payload with its data, type, bounds and orientation.
 */
package com.elsarix.extension.scanner.events;

import java.util.Locale;

import android.text.TextUtils;

import net.sourceforge.zbar.Symbol;

public class ScannerEvent
{

	public static final String CODE_FOUND   = "scanner:code:found";
	public static final String CANCELLED    = "scanner:cancelled";
	public static final String SCAN_START   = "scanner:start";
	public static final String SCAN_STOPPED = "scanner:stopped";

	/**
	 * Symbol data is escaped for the XML.
	 */
	public static String formatForEvent( Symbol symbol )
	{
		// The first four bounds values are joined in order with commas; for example, bounds of 10,
		// 20, 100 and 40 become 10,20,100,40.
		int[] b = symbol.getBounds();
		// A fixed locale keeps the numbers independent of the device's locale settings.
		return String.format( Locale.UK, "<event>" +
						"<data>%s</data>" +
						"<symbologyType>%d</symbologyType>" +
						"<bounds>%d,%d,%d,%d</bounds>" +
						"<orientation>%s</orientation>" +
						"</event>",
				TextUtils.htmlEncode( symbol.getData() ),
				symbol.getType(),
				b[0], b[1], b[2], b[3],
				formatOrientation( symbol.getOrientation() )
		);
	}


	public static String formatOrientation( int o )
	{
		// Any value other than the four listed ZBar constants yields orientation:unknown.
		String result = "orientation:unknown";

		switch (o)
		{
			case Symbol.ORIENT_DOWN:
				result = "orientation:down";
				break;
			case Symbol.ORIENT_UP:
				result = "orientation:up";
				break;
			case Symbol.ORIENT_LEFT:
				result = "orientation:left";
				break;
			case Symbol.ORIENT_RIGHT:
				result = "orientation:right";
				break;
		}

		return result;
	}

}
