/*
 * Returns the scanning algorithm's name to ActionScript as a constant string, ignoring any
 * arguments.
 */
package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerGetScannerAlgorithmFunction implements FREFunction
{
	public static String TAG = ScannerGetScannerAlgorithmFunction.class.getSimpleName();

	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );

		// Left null when newObject throws; the caller then gets null plus the error event that
		// handleException sends.
		FREObject result = null;
		try
		{
			// ZBarScannerActivity scans with ZBar
			result = FREObject.newObject( "ZBar" );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}
	
}
