/*
 * Returns a fixed version string to ActionScript, ignoring any arguments, and logs each call.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerGetScannerVersionFunction implements FREFunction
{
	public static String TAG = ScannerGetScannerVersionFunction.class.getSimpleName();

	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );

		// If newObject throws, null is returned and handleException reports the error to
		// ActionScript as a status event.
		FREObject result = null;
		try
		{
			// The version of the ZBar library that the scanner ships with
			result = FREObject.newObject( "0.10" );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}
	
}
