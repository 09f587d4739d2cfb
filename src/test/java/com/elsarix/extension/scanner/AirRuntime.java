package com.elsarix.extension.scanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.adobe.fre.FREArray;
import com.adobe.fre.FREBitmapData;
import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.elsarix.extension.scanner.zbar.ZBarScannerActivity;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the AIR runtime and the device under Robolectric: the extension and its context in the AIR
 * application's activity, the functions called by their registered names, the status events
 * heard, the scanner activity started as Android would, and the camera's frames.
 */
public class AirRuntime
{
	public final List<String> events = new ArrayList<String>();
	public final FREContext context;
	public final Activity air;

	public AirRuntime(boolean deviceHasCamera)
	{
		// Tests built with false expect isSupported and startScan to answer false and no activity
		// to start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, deviceHasCamera);
		FREExtension extension = new ScannerExtension();
		extension.initialize();
		context = extension.createContext("");
		// setup takes the activity to resumed, so startScan can start the scanner activity for a
		// result from it.
		air = Robolectric.buildActivity(Activity.class).setup().get();
		context.setActivity(air);
		context.setStatusEventListener((code, level) -> {
			events.add(code + " " + level);
			System.out.println("event " + code + " " + level);
		});
	}

	public FREObject call(String name, FREObject... args)
	{
		// The name must be registered by the context; for an unknown name, get returns null and
		// this throws NullPointerException.
		FREObject result = context.getFunctions().get(name).call(context, args);
		System.out.println(name + " -> " + result);
		return result;
	}

	/** startScan's options, as ActionScript passes them: overlay is an image file, symbologies a comma list. */
	public static FREObject scanOptions(Map<String, String> values) throws Exception
	{
		FREObject options = new FREObject();
		for (Map.Entry<String, String> option : values.entrySet())
		{
			String v = option.getValue();
			switch (option.getKey())
			{
				case "singleResult":
					options.setProperty(option.getKey(), FREObject.newObject(Boolean.parseBoolean(v)));
					break;
				// Integer.decode reads hex as well as decimal, so "0x336699" and "3" both work.
				case "textColour": case "colour": case "x_density": case "y_density":
					options.setProperty(option.getKey(), FREObject.newObject(Integer.decode(v)));
					break;
				case "symbologies":
					// "".split(",") gives one blank string, which is filtered out, so an empty
					// list yields an empty array. "64, 128" gives [64, 128].
					options.setProperty(option.getKey(), new FREArray(Arrays.stream(v.split(",")).filter(s -> !s.isBlank())
							.map(s -> FREObject.newObject(Integer.parseInt(s.trim()))).toArray(FREObject[]::new)));
					break;
				case "overlay":
					BufferedImage image = ImageIO.read(new File(v));
					int w = image.getWidth(), h = image.getHeight();
					// getRGB gives straight ARGB ints row by row, with a scan width of w.
					options.setProperty(option.getKey(), new FREBitmapData(w, h, image.getRGB(0, 0, w, h, null, 0, w)));
					break;
				default:
					// Any other option, e.g. camera or torchMode, goes in as a string.
					options.setProperty(option.getKey(), FREObject.newObject(v));
			}
		}
		return options;
	}

	/** Starts the activity that startScan asked for, and gives its preview a surface as a device does. */
	public ActivityController<ZBarScannerActivity> launchScanner()
	{
		ActivityController<ZBarScannerActivity> scanner = Robolectric.buildActivity(ZBarScannerActivity.class,
				shadowOf(air).getNextStartedActivityForResult().intent).setup();
		// The preview view's first child is the SurfaceView it adds in its constructor.
		SurfaceView surface = (SurfaceView) ((ViewGroup) ReflectionHelpers.getField(scanner.get(), "_preview")).getChildAt(0);
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		// A copy, so callbacks that add or remove callbacks while they run don't break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks()))
		{
			callback.surfaceCreated(holder);
		}
		// 1080 by 1920 is the size a portrait phone screen would report.
		holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1080, 1920);
		return scanner;
	}

	/** The camera sees the image: the frame is its luminance, fitted to the preview size, as NV21. */
	public void showFrame(ActivityController<ZBarScannerActivity> scanner, BufferedImage image)
	{
		Camera camera = ReflectionHelpers.getField(scanner.get(), "_camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BufferedImage grey = new BufferedImage(size.width, size.height, BufferedImage.TYPE_BYTE_GRAY);
		// E.g. a 300x200 image on a 640x480 preview: scale = min(2.133, 2.4), giving 640x426
		// centred, with white bands 27 rows high above and below.
		double scale = Math.min((double) size.width / image.getWidth(), (double) size.height / image.getHeight());
		int w = (int) (image.getWidth() * scale), h = (int) (image.getHeight() * scale);
		Graphics2D g = grey.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, size.width, size.height);
		g.drawImage(image, (size.width - w) / 2, (size.height - h) / 2, w, h, null);
		// NV21 is a w*h luminance plane followed by interleaved chroma at quarter resolution,
		// w*h*3/2 bytes in all; 640x480 gives 307200 + 153600 = 460800.
		byte[] frame = Arrays.copyOf(((DataBufferByte) grey.getRaster().getDataBuffer()).getData(), size.width * size.height * 3 / 2);
		// 128 is neutral chroma, so the frame is pure grey.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		// Calls the activity's preview callback as if the camera had produced this frame.
		shadowOf(camera).invokePreviewCallback(frame);
		settle(scanner);
	}

	/** Delivers what is posted, and takes a finished scanner activity down as Android would. */
	public void settle(ActivityController<ZBarScannerActivity> scanner)
	{
		shadowOf(Looper.getMainLooper()).idle();
		// Under Robolectric, a finished activity is not destroyed on its own; pause, stop and
		// destroy run its teardown as a device would.
		if (scanner.get().isFinishing() && !scanner.get().isDestroyed())
		{
			scanner.pause().stop().destroy();
		}
	}
}
