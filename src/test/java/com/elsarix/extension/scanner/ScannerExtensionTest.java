/*
 * Tests the scanner extension end to end under Robolectric through AirRuntime. Each test builds a
 * fresh runtime and calls functions by name. It checks their results, the status events and the
 * Intent that startScan launches. It also checks what the scanner activity reports after synthetic
 * frames, cancel taps or stopScan. Barcodes are drawn with ZXing and shown as camera frames.
 */
package com.elsarix.extension.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.zbar.ZBarConstants;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ScannerExtensionTest
{
	private AirRuntime runtime;

	/**
	 * Each test assigns runtime, directly or through startScanner, before this disposes its
	 * context.
	 */
	@After
	public void disposeContext()
	{
		runtime.context.dispose();
	}

	/**
	 * Builds options for startScan in a fixed order with an empty message and torch off; only the
	 * symbology list and singleResult vary between tests.
	 */
	private static Map<String, String> options(String symbologies, boolean singleResult)
	{
		Map<String, String> options = new LinkedHashMap<String, String>();
		String[] values = { "singleResult", "" + singleResult, "heading", "Scan", "message", "", "cancelLabel", "Cancel", "textColour", "0xFFFFFF",
				"colour", "0x000000", "symbologies", symbologies, "x_density", "3", "y_density", "3", "camera", "rear", "torchMode", "off" };
		for (int i = 0; i < values.length; i += 2)
		{
			options.put(values[i], values[i + 1]);
		}
		return options;
	}

	/**
	 * Fails the test unless startScan answers true, then starts the scanner activity and gives it
	 * a surface.
	 */
	private ActivityController<ZBarScannerActivity> startScanner(Map<String, String> options) throws Exception
	{
		runtime = new AirRuntime(true);
		assertTrue(runtime.call("startScan", AirRuntime.scanOptions(options)).getAsBool());
		return runtime.launchScanner();
	}

	/**
	 * Draws a ZXing-encoded code as an RGB image, with black modules 0 and everything else white,
	 * for showFrame to scale into a grey frame.
	 */
	private static BufferedImage code(BarcodeFormat format, String data) throws Exception
	{
		BitMatrix matrix = new MultiFormatWriter().encode(data, format, 300, 200);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < matrix.getHeight(); y++)
		{
			for (int x = 0; x < matrix.getWidth(); x++)
			{
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		return image;
	}

	@Test
	public void answersWhatItIsAndRefusesEveryKey()
	{
		runtime = new AirRuntime(true);
		assertTrue(runtime.call("isSupported").getAsBool());
		assertEquals(ScannerContext.VERSION, runtime.call("version").getAsString());
		assertEquals("Android", runtime.call("implementation").getAsString());
		assertEquals("ZBar", runtime.call("getScannerAlgorithm").getAsString());
		assertEquals("0.10", runtime.call("getScannerVersion").getAsString());
		// VDKFunction sets v to false before answering, so both the result and the context field
		// are false for any key.
		assertFalse(runtime.call("vV2", FREObject.newObject("any key")).getAsBool());
		assertFalse(((ScannerContext) runtime.context).v);
	}

	@Test
	public void withoutACameraNothingIsSupportedOrStarted() throws Exception
	{
		runtime = new AirRuntime(false);
		assertFalse(runtime.call("isSupported").getAsBool());
		// Without a camera startScan answers false and starts no activity, so
		// getNextStartedActivityForResult is null.
		assertFalse(runtime.call("startScan", AirRuntime.scanOptions(options("", true))).getAsBool());
		assertFalse(runtime.call("isScanning").getAsBool());
		assertNull(shadowOf(runtime.air).getNextStartedActivityForResult());
	}

	@Test
	public void startScanRunsUntilStopScan() throws Exception
	{
		runtime = new AirRuntime(true);
		// stopScan before any startScan answers false.
		assertFalse(runtime.call("stopScan").getAsBool());

		FREObject options = AirRuntime.scanOptions(options("64,128", true));
		// Replaces the file-based overlay with a 2x1 bitmap: an opaque red pixel and a
		// half-transparent blue one, both expected back unchanged from ScannerContext.getOverlay.
		options.setProperty("overlay", new FREBitmapData(2, 1, new int[] { 0xFFFF0000, 0x800000FF }));
		assertTrue(runtime.call("startScan", options).getAsBool());
		assertTrue(runtime.call("isScanning").getAsBool());
		Intent intent = shadowOf(runtime.air).getNextStartedActivityForResult().intent;
		assertEquals(ZBarScannerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("[64, 128]", Arrays.toString(intent.getIntArrayExtra("symbologies")));
		// colour 0x000000 arrives as 0xFF000000, so the background colour is made fully opaque.
		assertEquals(0xFF000000, intent.getIntExtra("backgroundColour", 0));
		assertEquals(0xFFFF0000, ScannerContext.getOverlay().getPixel(0, 0));
		assertEquals(0x800000FF, ScannerContext.getOverlay().getPixel(1, 0));

		assertTrue(runtime.call("stopScan").getAsBool());
		assertFalse(runtime.call("isScanning").getAsBool());
	}

	@Test
	public void startScanWithAMissingOptionReportsAnError() throws Exception
	{
		runtime = new AirRuntime(true);
		Map<String, String> options = options("", true);
		// Without torchMode, startScan throws a NullPointerException, which handleException turns
		// into a null result with an extension:error event as the first event.
		options.remove("torchMode");
		assertNull(runtime.call("startScan", AirRuntime.scanOptions(options)));
		assertTrue(runtime.events.get(0).startsWith("extension:error java.lang.NullPointerException"));
		assertFalse(runtime.call("isScanning").getAsBool());
	}

	@Test
	public void aScannedCodeIsReportedAndEndsASingleResultScan() throws Exception
	{
		ActivityController<ZBarScannerActivity> scanner = startScanner(options("", true));
		runtime.showFrame(scanner, code(BarcodeFormat.QR_CODE, "route36:table:12"));

		// Expected order is start, then one found event carrying the data and symbology 64, then
		// stopped, since singleResult finishes the scanner after the first code.
		assertEquals("scanner:start ", runtime.events.get(0));
		assertTrue(runtime.events.get(1), runtime.events.get(1).startsWith(
				"scanner:code:found <event><data>route36:table:12</data><symbologyType>64</symbologyType><bounds>"));
		assertEquals("scanner:stopped ", runtime.events.get(2));
		// showFrame's settle destroys the finishing activity, whose result carries the data and
		// the type in ZBarConstants extras.
		assertTrue(scanner.get().isDestroyed());
		assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
		assertEquals("route36:table:12", shadowOf(scanner.get()).getResultIntent().getStringExtra(ZBarConstants.SCAN_RESULT));
		assertEquals(64, shadowOf(scanner.get()).getResultIntent().getIntExtra(ZBarConstants.SCAN_RESULT_TYPE, 0));
	}

	@Test
	public void aContinuousScanReportsEveryFrameOfTheEnabledSymbologiesOnly() throws Exception
	{
		ActivityController<ZBarScannerActivity> scanner = startScanner(options("128", false));
		// Only symbology 128 is enabled, so the QR frame adds no event; the three Code 128 frames
		// add one each after the start event, 4 in all.
		runtime.showFrame(scanner, code(BarcodeFormat.QR_CODE, "left out"));
		runtime.showFrame(scanner, code(BarcodeFormat.CODE_128, "R36-0042"));
		runtime.showFrame(scanner, code(BarcodeFormat.CODE_128, "R36-0043"));
		runtime.showFrame(scanner, code(BarcodeFormat.CODE_128, "?t=12&s=2"));

		assertEquals(4, runtime.events.size());
		assertTrue(runtime.events.get(1).contains("<data>R36-0042</data><symbologyType>128</symbologyType>"));
		assertTrue(runtime.events.get(2).contains("<data>R36-0043</data>"));
		// The event is XML, so the ampersand in the data arrives escaped as &amp;.
		assertTrue(runtime.events.get(3).contains("<data>?t=12&amp;s=2</data>"));
		// singleResult false keeps the scanner open after codes are found.
		assertFalse(scanner.get().isFinishing());
	}

	@Test
	public void aCancelTapIsReportedAndStopScanClosesTheScanner() throws Exception
	{
		ActivityController<ZBarScannerActivity> scanner = startScanner(options("", true));
		ReflectionHelpers.<View>getField(scanner.get(), "_cancelText").performClick();
		// The cancel tap is reported as the second event but leaves the activity running until
		// stopScan.
		assertEquals("scanner:cancelled ", runtime.events.get(1));
		assertFalse(scanner.get().isFinishing());

		assertTrue(runtime.call("stopScan").getAsBool());
		runtime.settle(scanner);
		assertEquals("scanner:stopped ", runtime.events.get(2));
		assertTrue(scanner.get().isDestroyed());
		// A scan ended by stopScan without a code leaves RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner.get()).getResultCode());
	}
}
