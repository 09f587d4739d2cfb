/*
 * Reports to the caller, as an FREObject boolean, whether the device declares the camera system
 * feature.
 */
package com.elsarix.extension.scanner.functions;

import android.content.pm.PackageManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerIsSupportedFunction implements FREFunction
{
	public static String TAG = ScannerIsSupportedFunction.class.getSimpleName();

	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log( TAG, "call" );

		FREObject result = null;
		try
		{
			if ( context.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) )
			{
				result = FREObject.newObject( true );
			}
			else
			{
				result = FREObject.newObject( false );
			}
		}
		catch (Exception e)
		{
			// On any failure, the exception is passed to FREUtils and null is returned in place of
			// a boolean.
			FREUtils.handleException( context, e );
		}
		return result;
	}
	
}
