/*
 * Drives the whole scanner extension from a console run. It asks the extension what it is, then
 * starts a scan with options taken from system properties. It can feed an image file to the
 * scanner as camera frames. It then cancels, backs out or just stops, and prints the scanner's
 * screen and final result.
 */
package com.elsarix.extension.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * The scanner extension's start: plays the AIR host and the device (see AirRuntime) and prints
 * each call's result, each status event, what the scanner shows and its result. Its input is
 * system properties; README.md gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class ScannerExample
{
	@Test
	public void run() throws Exception
	{
		// device.camera defaults to true; "false" plays a device without a camera, so startScan is
		// refused and the run ends early.
		AirRuntime runtime = new AirRuntime(Boolean.parseBoolean(System.getProperty("device.camera", "true")));
		runtime.call("isSupported");
		runtime.call("version");
		runtime.call("implementation");
		// vV2 gets the key property, and VDKFunction answers false whatever it is.
		runtime.call("vV2", FREObject.newObject(System.getProperty("key", "")));
		runtime.call("getScannerAlgorithm");
		runtime.call("getScannerVersion");

		Map<String, String> options = new LinkedHashMap<String, String>();
		// Each option's system property overrides its default; overlay has none, so it is sent
		// only when an overlay image path is given.
		String[][] defaults = { { "singleResult", "true" }, { "heading", "Route 36" }, { "message", "Point the camera at a code" },
				{ "cancelLabel", "Cancel" }, { "textColour", "0xFFFFFF" }, { "colour", "0x336699" }, { "symbologies", "" },
				{ "x_density", "3" }, { "y_density", "3" }, { "camera", "rear" }, { "torchMode", "auto" }, { "overlay", null } };
		for (String[] option : defaults)
		{
			String value = System.getProperty(option[0], option[1]);
			if (value != null)
			{
				options.put(option[0], value);
			}
		}
		FREObject started = runtime.call("startScan", AirRuntime.scanOptions(options));
		runtime.call("isScanning");
		// null means startScan threw and an error event was sent, and false means it refused;
		// either way there is no scanner activity to drive.
		if (started == null || !started.getAsBool())
		{
			return;
		}

		ActivityController<ZBarScannerActivity> scanner = runtime.launchScanner();
		printScreen(scanner.get().findViewById(android.R.id.content));
		String frame = System.getProperty("frame");
		// Feeds the frame image up to frames times (default 2) and stops early once the scanner
		// finishes, as a single-result scan does after its first code.
		for (int i = 0; frame != null && i < Integer.getInteger("frames", 2) && !scanner.get().isFinishing(); i++)
		{
			runtime.showFrame(scanner, ImageIO.read(new File(frame)));
		}
		// user=cancel taps the cancel text and user=back presses back; otherwise the scanner is
		// left open for stopScan to close.
		if (!scanner.get().isFinishing())
		{
			View cancel = ReflectionHelpers.getField(scanner.get(), "_cancelText");
			if ("cancel".equals(System.getProperty("user")) && cancel != null)
			{
				cancel.performClick();
			}
			else if ("back".equals(System.getProperty("user")))
			{
				scanner.get().onBackPressed();
			}
			runtime.settle(scanner);
		}
		// stopScan and then settle, so a scanner that stopScan finishes is also destroyed before
		// the final isScanning.
		runtime.call("stopScan");
		runtime.settle(scanner);
		runtime.call("isScanning");

		ShadowActivity activity = shadowOf(scanner.get());
		System.out.println("scanner " + (scanner.get().isFinishing() ? "closed" : "open") + ", result " + activity.getResultCode()
				+ (activity.getResultIntent() == null ? "" : " " + activity.getResultIntent().getExtras()));
	}

	/** The scanner's screen: its texts in their colours, and the overlay. */
	static void printScreen(View view)
	{
		if (view instanceof TextView)
		{
			TextView text = (TextView) view;
			// Prints colours as 8 hex digits, ARGB; the cast assumes each TextView's background is
			// a plain ColorDrawable.
			System.out.printf("screen text \"%s\" in %08X on %08X%n", text.getText(), text.getCurrentTextColor(), ((ColorDrawable) text.getBackground()).getColor());
		}
		else if (view instanceof ImageView)
		{
			Bitmap overlay = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
			System.out.printf("screen overlay %dx%d over the preview, centre %08X%n", overlay.getWidth(), overlay.getHeight(),
					overlay.getPixel(overlay.getWidth() / 2, overlay.getHeight() / 2));
		}
		else if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				printScreen(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
