/*
 * Reads scan options from the properties of the first argument object and converts the colours to
 * Android form. It hands everything to ScannerContext.startScan and returns that call's boolean as
 * an FREObject. Every property except overlay is read unconditionally, so a missing one ends in
 * the exception path. That path passes the error to FREUtils and returns null.
 */
package com.elsarix.extension.scanner.functions;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.util.FREUtils;

public class ScannerStartScanFunction implements FREFunction
{
	public static String TAG = ScannerStartScanFunction.class.getSimpleName();

	public FREObject call(FREContext context, FREObject[] args)
	{
		FREUtils.log(TAG,"call");
		FREObject result = null;
		try
		{
			ScannerContext ctx      = (ScannerContext) context;
			
			Boolean 	singleResult	= args[0].getProperty("singleResult").	getAsBool();
			
			String 		heading 		= args[0].getProperty("heading").		getAsString();
			String 		message 		= args[0].getProperty("message").		getAsString();
			String 		cancelLabel 	= args[0].getProperty("cancelLabel").	getAsString();

			int			textColour		= args[0].getProperty("textColour").	getAsInt();
			int 		backgroundColour 	= args[0].getProperty("colour").		getAsInt();
			// The top byte is forced to 0xff so Android draws the colour fully opaque, and the RGB
			// bits are kept. For example, 0x336699 becomes 0xFF336699, and 0x12336699 also becomes
			// 0xFF336699.
			int textColourAndroid 		= 0xff000000 | (textColour & 0x00ffffff);	
			int backgroundColourAndroid = 0xff000000 | (backgroundColour & 0x00ffffff);	

			FREUtils.log( TAG, String.format( "Colours          : %8X, %8X", textColour, backgroundColour ) );
			FREUtils.log( TAG, String.format( "Colours (Android): %8X, %8X", textColourAndroid, backgroundColourAndroid ) );

			// The symbologies array property is turned into a plain int array by FREUtils before
			// being passed on.
			int[]	symbologies		= FREUtils.GetObjectAsArrayOfNumbers( (FREArray) args[0].getProperty("symbologies") );	

			int 	x_density 	= args[0].getProperty("x_density")	.getAsInt();
			int 	y_density 	= args[0].getProperty("y_density")	.getAsInt();
			// An empty Rect with all edges zero is passed as the crop area, since no property sets
			// it.
			Rect 	scanCropRect = new Rect();
			
			Bitmap	overlay     = null;
			// The overlay is optional: when the property is null, no bitmap is built and null
			// reaches startScan.
			if (args[0].getProperty("overlay") != null)
			{
				overlay = FREUtils.GetObjectAsBitmap( (FREBitmapData) args[0].getProperty("overlay") );
			}
			
			String 	camera 		= args[0].getProperty("camera")		.getAsString();
			String 	torchMode 	= args[0].getProperty("torchMode")	.getAsString();
			
			Boolean started = ctx.startScan(singleResult, heading, message, 
										cancelLabel,
										textColourAndroid, backgroundColourAndroid, 
										symbologies,
										x_density, y_density, scanCropRect, 
										camera, torchMode, overlay);
			
			// Wraps whatever startScan returned, so the caller sees false when the scan did not
			// start.
			result = FREObject.newObject( started );
		}
		catch (Exception e)
		{
			FREUtils.handleException( context, e );
		}
		return result;
	}
	
}
