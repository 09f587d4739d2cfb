/*
 * Entry point the runtime uses to create the scanner's native context. createContext ignores the
 * extension id, builds a new ScannerContext and stores it in a static field, and dispose clears
 * that field.
 */
package com.elsarix.extension.scanner;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class ScannerExtension
	implements FREExtension
{
	/** Extension ID */
	public static String   ID	= "com.elsarix.Scanner";
	
	/** Most recently created context */
	public static FREContext	context;
	
	
	
	@Override
	public FREContext createContext (String extId) 
	{
		context = new ScannerContext();
		return context;
	}

	
	
	@Override
	public void dispose() 
	{
		context = null;
	}

	
	
	@Override
	public void initialize() 
	{	
	}

	
}
