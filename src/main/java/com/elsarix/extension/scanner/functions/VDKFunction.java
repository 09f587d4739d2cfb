package com.elsarix.extension.scanner.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class VDKFunction implements FREFunction
{
	public static String TAG = VDKFunction.class.getSimpleName();

	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;
		try
		{
			// Checks a developer key. Nothing here holds what a key could be checked against, so
			// no key is accepted and v stays false.
			ScannerContext ctx = (ScannerContext) context;
			// Every call sets v back to false, so no value set elsewhere outlives a call to this
			// function.
			ctx.v = false;
			result = FREObject.newObject( ctx.v );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}
	
}
