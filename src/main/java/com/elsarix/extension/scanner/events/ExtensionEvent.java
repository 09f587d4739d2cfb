/*
 * Holds the event name string used to report extension errors.
 */
package com.elsarix.extension.scanner.events;

public class ExtensionEvent 
{
	public static String	ERROR		= "extension:error";
	
}
