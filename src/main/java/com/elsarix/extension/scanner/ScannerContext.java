/*
 * Acts as the native side of the scanner extension. getFunctions registers the names the runtime
 * can call, each mapped to its function object. startScan checks for a camera, marks a scan as
 * running and launches ZBarScannerActivity with the scan options as intent extras. stopScan clears
 * that mark and broadcasts ZBarScannerActivity.STOP_SCAN. The running flag and the overlay bitmap
 * are static, so every instance of this class shares them.
 */
package com.elsarix.extension.scanner;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.elsarix.extension.scanner.functions.ScannerGetScannerAlgorithmFunction;
import com.elsarix.extension.scanner.functions.ScannerGetScannerVersionFunction;
import com.elsarix.extension.scanner.functions.ScannerImplementationFunction;
import com.elsarix.extension.scanner.functions.ScannerIsScanningFunction;
import com.elsarix.extension.scanner.functions.ScannerIsSupportedFunction;
import com.elsarix.extension.scanner.functions.ScannerStartScanFunction;
import com.elsarix.extension.scanner.functions.ScannerStopScanFunction;
import com.elsarix.extension.scanner.functions.ScannerVersionFunction;
import com.elsarix.extension.scanner.functions.VDKFunction;
import com.elsarix.extension.scanner.util.FREUtils;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;

import java.util.HashMap;
import java.util.Map;

public class ScannerContext
		extends FREContext
{
	public static String TAG = ScannerContext.class.getSimpleName();

	public static String VERSION = "1.11";
	public static String IMPLEMENTATION = "Android";

	/**
	 * Replaced on each successful startScan call, including with null, and exposed through
	 * getOverlay.
	 */
	private static Bitmap _overlay = null;

	/**
	 * This flag is set only by startScan and cleared only by stopScan within this class.
	 */
	private static Boolean scanInProgress = false;

	public boolean v = false;

	//
	// CONSTRUCTOR
	//

	public ScannerContext()
	{
		super();
	}


	//
	// CLEANUP
	//

	@Override
	public void dispose()
	{
		FREUtils.log( TAG, "dispose()" );
		// Ends any running scan so the stop broadcast is sent when the context goes away; nothing
		// happens if no scan is marked as running.
		stopScan();
	}


	//
	// FUNCTIONS
	//
	@Override
	public Map<String, FREFunction> getFunctions()
	{
		// A new map is built on every call; each key is the name the runtime uses to invoke that
		// function.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

		functionMap.put( "isSupported", new ScannerIsSupportedFunction() );
		functionMap.put( "version", new ScannerVersionFunction() );
		functionMap.put( "implementation", new ScannerImplementationFunction() );
		functionMap.put( "vV2", new VDKFunction() );

		functionMap.put( "isScanning", new ScannerIsScanningFunction() );
		functionMap.put( "startScan", new ScannerStartScanFunction() );
		functionMap.put( "stopScan", new ScannerStopScanFunction() );

		functionMap.put( "getScannerAlgorithm", new ScannerGetScannerAlgorithmFunction() );
		functionMap.put( "getScannerVersion", new ScannerGetScannerVersionFunction() );

		return functionMap;
	}


	//
	// IMPLEMENTATION
	//

	public Boolean isScanning()
	{
		return scanInProgress;
	}


	/**
	 * Launches the scanner activity if a camera is available.
	 *
	 * @return true if the scan was started
	 */
	public Boolean startScan(
											Boolean singleResultOption,
											String heading,
											String message,
											String cancelLabel,
											int textColour,
											int backgroundColour,
											int[] symbologies,
											int x_density,
											int y_density,
											Rect scanCropRect,
											String camera,
											String torchMode,
											Bitmap overlay
	)
	{
		// When the device lacks the camera feature, this returns false without changing any state
		// or launching anything.
		if (isCameraAvailable())
		{
			// The flag is set before the activity is launched, so isScanning reports true straight
			// away.
			scanInProgress = true;

			Intent scannerIntent = new Intent( getActivity(), ZBarScannerActivity.class );

			scannerIntent.putExtra( "singleResult", singleResultOption );

			scannerIntent.putExtra( "heading", heading );
			scannerIntent.putExtra( "message", message );
			scannerIntent.putExtra( "cancelLabel", cancelLabel );

			scannerIntent.putExtra( "textColour", textColour );
			scannerIntent.putExtra( "backgroundColour", backgroundColour );

			scannerIntent.putExtra( "x_density", x_density );
			scannerIntent.putExtra( "y_density", y_density );

			scannerIntent.putExtra( "symbologies", symbologies );
			scannerIntent.putExtra( "scanCropRect", scanCropRect );

			scannerIntent.putExtra( "camera", camera );
			scannerIntent.putExtra( "torchMode", torchMode );

			// The overlay is kept in the static field rather than added to the intent, and callers
			// read it back through getOverlay.
			_overlay = overlay;

			// Request code 0 identifies this launch when the activity result comes back.
			getActivity().startActivityForResult( scannerIntent, 0 );

			return true;
		}
		return false;
	}


	public Boolean stopScan()
	{
		if (isScanning())
		{
			// The flag is cleared before the broadcast, so a second call returns false and sends
			// nothing.
			scanInProgress = false;

			getActivity().sendBroadcast( new Intent( ZBarScannerActivity.STOP_SCAN ) );

			return true;
		}
		return false;
	}


	public boolean isCameraAvailable()
	{
		// FEATURE_CAMERA denotes a camera facing away from the screen, so other camera types are
		// not checked here.
		return getActivity().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
	}


	public static Bitmap getOverlay()
	{
		return _overlay;
	}

}
