/*
 * Runs a full-screen camera scan and reports decoded codes as status events through
 * ScannerExtension.context. It builds a preview with an optional overlay, heading, message and
 * cancel label from its launch intent, and feeds each preview frame to a ZBar ImageScanner. The
 * camera is opened in onResume and released in onPause, and an autofocus loop re-arms itself each
 * second while a camera is open and previewing. stopScan ends the session after a back press, a
 * STOP_SCAN broadcast, a missing camera or the first code in single-result mode. It sets RESULT_OK
 * with the last code, or RESULT_CANCELED when there is none.
 */
package com.elsarix.extension.scanner.zbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elsarix.extension.scanner.ScannerContext;
import com.elsarix.extension.scanner.ScannerExtension;
import com.elsarix.extension.scanner.events.ScannerEvent;
import com.elsarix.extension.scanner.util.FREUtils;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback,
		ZBarConstants, View.OnClickListener
{

	static 
	{
		// Runs once when the class is first loaded, so the native library is in place before any
		// instance exists.
		System.loadLibrary("iconv");
	}

	/**
	 * Broadcasts with this action reach _receiver, which calls update and so stopScan, but only
	 * between onResume and onPause.
	 */
	public static final String STOP_SCAN = "com.elsarix.extension.scanner.zbar.stop_scan";
	public static final String TAG = ZBarScannerActivity.class.getSimpleName();

	private Camera 				_camera;
	private ImageScanner 		_scanner;
	private Handler 			_autoFocusHandler;

	private ZBarScannerCameraPreview _preview;
	/**
	 * Read by doAutoFocus: once this is false, the autofocus loop stops re-posting itself.
	 */
	private boolean 				_previewing = false;

	private boolean 				_singleResult = false;
	private String 					_cameraSelection = "rear";
	private String 					_torchMode = "auto";

	private Bitmap 					_overlay = null;

	private TextView 				_cancelText = null;

	/**
	 * Holds the data of the last decoded symbol; stopScan treats an empty value as no result and
	 * returns RESULT_CANCELED.
	 */
	private String					_symData = "";
	private int						_symType = 0;

	private BroadcastReceiver 		_receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			ZBarScannerActivity.this.update(intent);
		}
	};

	/**
	 * Together with autoFocusCB this forms a loop: each autofocus completion posts this runnable
	 * again after 1000 ms, and it only refocuses while a camera is held and previewing.
	 */
	private Runnable doAutoFocus = new Runnable()
	{
		public void run()
		{
			if (_camera != null && _previewing) {
			    _camera.autoFocus(autoFocusCB);
			}
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback()
	{
	    public void onAutoFocus(boolean success, Camera camera)
	    {
	    	// wait until the camera has focused again and then start the next autofocus
	        _autoFocusHandler.postDelayed(doAutoFocus, 1000);
	    }
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		FREUtils.log( TAG, "onCreate" );
		
		//
		// Validate Device
		//

		// if we require camera access, verify there is a device and stop 
		// scanner if not
		if (!isCameraAvailable())
		{
			stopScan();
			return;
		}

		
		
		//
		//  Prepare parameters and options
		//
		
		Intent 		launchIntent 		= getIntent();
 
		_singleResult 		= launchIntent.getBooleanExtra("singleResult", false);

		String 		heading 			= launchIntent.getStringExtra("heading");
		String 		message 			= launchIntent.getStringExtra("message");
		String 		cancelLabel 		= launchIntent.getStringExtra("cancelLabel");

		int			textColour 			= launchIntent.getIntExtra("textColour", 0x000000);
		int 		backgroundColour 	= launchIntent.getIntExtra("backgroundColour", 0x000000);

		int 		x_density 			= launchIntent.getIntExtra("x_density", 3);
		int 		y_density 			= launchIntent.getIntExtra("y_density", 3);

		int[] 		symbologies			= launchIntent.getIntArrayExtra("symbologies");

		_cameraSelection 	= launchIntent.getStringExtra("camera");
		_torchMode 			= launchIntent.getStringExtra("torchMode");

		// An overlay in the intent wins; otherwise the static overlay kept by ScannerContext is
		// used, which may be null.
		if (launchIntent.hasExtra("overlay"))
		{
			_overlay = launchIntent.getParcelableExtra("overlay");
		}
		else
		{
			_overlay = ScannerContext.getOverlay();	
		}
		
		
		
		//
		//  Prepare Scanner
		//
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		_autoFocusHandler = new Handler();
		_scanner = new ImageScanner();

		// A non-empty list first disables every symbology, then enables only those listed; an
		// empty list leaves the ImageScanner's own defaults.
		if ( symbologies.length > 0 ) 
		{
			_scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);		//	Disable all
			for (int i = 0; i < symbologies.length; i++) 
			{
				_scanner.setConfig(symbologies[i], Config.ENABLE, 1);
			}
		}
		
		// Symbol.NONE applies the density to every symbology; 3 is used when the intent carries none.
		_scanner.setConfig(Symbol.NONE, Config.X_DENSITY, x_density);
		_scanner.setConfig(Symbol.NONE, Config.Y_DENSITY, y_density);

		// A SCAN_MODES extra, when present, repeats the disable-all step and so replaces any
		// selection made from symbologies above.
		int[] symbologiesExtra = getIntent().getIntArrayExtra(SCAN_MODES);
        if(symbologiesExtra != null) 
        {
			_scanner.setConfig(Symbol.NONE, Config.ENABLE, 0);
			
	        for(int symbol: symbologiesExtra) 
	        {
	            _scanner.setConfig(symbol, Config.ENABLE, 1);
	        }
        }

		
		
		//
		//  Prepare Views
		//
        
		FrameLayout contentView = new FrameLayout(this);
		FrameLayout.LayoutParams contentViewLayout = new FrameLayout.LayoutParams(	FrameLayout.LayoutParams.MATCH_PARENT,
																					FrameLayout.LayoutParams.MATCH_PARENT );
		contentView.setLayoutParams(contentViewLayout);

		//
		//  Preview View
		//
        
		FrameLayout preview = new FrameLayout(this);

		_previewing = true;
		// The preview is given this activity as the frame callback and autoFocusCB; the camera
		// itself is attached later in onResume.
		_preview = new ZBarScannerCameraPreview(this, this, autoFocusCB);

		preview.addView(_preview);

		// The overlay is added after the preview in the same FrameLayout, so it is drawn on top,
		// centred at its own size.
		if (_overlay != null)
		{
			ImageView imageOverlay = new ImageView(this);
			imageOverlay.setImageBitmap(_overlay);
			
			FrameLayout.LayoutParams imageOverlayLayout = new FrameLayout.LayoutParams(	FrameLayout.LayoutParams.WRAP_CONTENT, 
																						FrameLayout.LayoutParams.WRAP_CONTENT );
			imageOverlayLayout.gravity = Gravity.CENTER;
			imageOverlay.setLayoutParams(imageOverlayLayout);
			
			preview.addView(imageOverlay );
		}
		
		preview.requestLayout();

		contentView.addView(preview);

		//
		//  Header Text
		//
		
		LinearLayout topArea = new LinearLayout(this);
		LinearLayout.LayoutParams topAreaLayout = new LinearLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, 
																					LinearLayout.LayoutParams.WRAP_CONTENT );
		topAreaLayout.gravity = Gravity.TOP;
		topArea.setOrientation(LinearLayout.VERTICAL);
		topArea.setLayoutParams(topAreaLayout);

		if ( heading.length() > 0 )
		{
			ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, 
																	LinearLayout.LayoutParams.WRAP_CONTENT );
			
			TextView headingText = new TextView(this);
			headingText.setLayoutParams( l );
			headingText.setText(heading);
			headingText.setTextSize(16);
			headingText.setTextColor(textColour);
			headingText.setBackgroundColor(backgroundColour);
			// With a message below, the heading's bottom padding drops to 3 and the message's top
			// padding to 5, so the two read as one block.
			if ( message.length() == 0 )
			{
				headingText.setPadding(40, 40, 40, 40);	
			}
			else
			{
				headingText.setPadding(40, 40, 40, 3);	
			}
			topArea.addView(headingText);
		}

		if ( message.length() > 0 ) 
		{
			ViewGroup.LayoutParams l = new ViewGroup.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, 
																	LinearLayout.LayoutParams.WRAP_CONTENT );

			TextView messageText = new TextView(this);
			messageText.setLayoutParams( l );
			messageText.setText(message);
			messageText.setTextSize(20);
			messageText.setTextColor(textColour);
			messageText.setBackgroundColor(backgroundColour);
			if ( heading.length() == 0 )
			{
				messageText.setPadding(40, 40, 40, 40);	
			}
			else
			{
				messageText.setPadding(40, 5, 40, 25);
			}
			topArea.addView(messageText);
		}

		contentView.addView(topArea);

		//
		//  Cancel Button
		//
		if (cancelLabel.length() > 0) 
		{
			FrameLayout.LayoutParams l;
			l = new FrameLayout.LayoutParams(	LinearLayout.LayoutParams.MATCH_PARENT, 
												LinearLayout.LayoutParams.WRAP_CONTENT);
			l.gravity = Gravity.BOTTOM;

			_cancelText = new TextView(this);
			_cancelText.setLayoutParams( l );
			_cancelText.setText(cancelLabel);
			_cancelText.setTextSize(22);
			_cancelText.setTextColor(textColour);
			_cancelText.setBackgroundColor(backgroundColour);
			_cancelText.setPadding(40, 40, 40, 40);
			_cancelText.setGravity(Gravity.CENTER);
			_cancelText.setClickable(true);
			_cancelText.setOnClickListener(this);

			contentView.addView( _cancelText );
		}

		setContentView(contentView);

		// SCAN_START is sent only after the views are in place, and is skipped when no extension
		// context is set.
		if ( ScannerExtension.context != null )
		{
			ScannerExtension.context.dispatchStatusEventAsync(ScannerEvent.SCAN_START, "");
		}
	}

	@Override
	protected void onResume()
	{
		FREUtils.log(TAG, "onResume()");

		super.onResume();
		registerReceiver(_receiver, new IntentFilter(STOP_SCAN));

		// Camera.open() with no argument opens the first back-facing camera and returns null if
		// there is none, which ends the scan here.
		_camera = Camera.open();

		if ( _camera == null )
		{
			stopScan();
		}
		else
		{
 			_preview.setCamera( _camera );
		    _preview.showSurfaceView();
			_previewing = true;
		}
	}

	@Override
	protected void onPause()
	{
		FREUtils.log( TAG, "onPause()" );
		
		super.onPause();
		// Pairs with the registration in onResume, so STOP_SCAN broadcasts are ignored while
		// paused.
		unregisterReceiver(_receiver);
		if ( _camera != null )
		{
 			// Detaches the camera from the preview before stopping and releasing it; _camera is
 			// then nulled so later stopScan or onPause calls skip camera work.
 			_preview.setCamera( null );
			_camera.cancelAutoFocus();
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
			_camera.release();
			_preview.hideSurfaceView();
			_previewing = false;
			_camera = null;
		}	
	}	
	
	
	@Override
	public void onConfigurationChanged (Configuration config)
	{
		// Only logs; the views built in onCreate are left unchanged.
		FREUtils.log(TAG, "onConfigurationChanged");
	}

	@Override
	public void onBackPressed()
	{
		FREUtils.log( TAG, "onBackPressed()" );

		// stopScan dispatches scanner:stopped and sets the activity result before back finishes.
		stopScan();
		super.onBackPressed();
	}

	/**
	 * Removing the listener makes later taps send no further CANCELLED events; this method does
	 * not itself stop the scan or finish the activity.
	 */
	public void onClick(View v)
	{
		FREUtils.log(TAG,"Cancel clicked");
		if (_cancelText != null)
		{
			_cancelText.setOnClickListener(null);
		}
		if (ScannerExtension.context != null)
		{
			try
			{
				ScannerExtension.context.dispatchStatusEventAsync(ScannerEvent.CANCELLED, "");
			} 
			catch (Exception e) 
			{
			}
		}
	}

	public void update(Intent intent)
	{
		// Called from _receiver; any action other than STOP_SCAN is only logged.
		FREUtils.log( TAG, String.format( "update( %s )",intent.getAction() ) );
		if (STOP_SCAN.equals(intent.getAction()))
		{
			stopScan();	
		}
	}

	private boolean isCameraAvailable()
	{
		return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	public void stopScan()
	{
		// Delegates with an empty code and type 0; the result actually returned comes from
		// _symData, not from these arguments.
		stopScan("",0);
	}

	public void stopScan(String scan, int type)
	{
		// Only stops the preview and autofocus here; the camera is released in onPause, which
		// follows finish.
		if (_camera != null)
		{
			_camera.cancelAutoFocus();
			_camera.setPreviewCallback(null);
			_camera.stopPreview();
			_previewing = false;
		}

		// Dispatch failures are swallowed so that setResult and finish still run.
		try
		{
			if ( ScannerExtension.context != null )
			{
				ScannerExtension.context.dispatchStatusEventAsync(ScannerEvent.SCAN_STOPPED, "");
			}
		} 
		catch (Exception e) 
		{
		}

		// pass back the data
		Intent data = new Intent();
		// For example, in multi-result mode after a code was decoded, a back press returns
		// RESULT_OK with that last code rather than an error.
		if (_symData.isEmpty()) 
		{
			data.putExtra(ERROR_INFO, "Camera unavailable");
			setResult(Activity.RESULT_CANCELED, data);
		}
		else 
		{
			data.putExtra(SCAN_RESULT, _symData);
			data.putExtra(SCAN_RESULT_TYPE, _symType);
			setResult(Activity.RESULT_OK, data);
		}

		finish();
	}

	
	//
	//  ZBar Scanner Methods
	//
	
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size size = parameters.getPreviewSize();

		// Y800 treats the buffer as 8-bit grayscale with one byte per pixel, so only the first
		// width*height bytes are read, which is the luminance plane of the preview frame.
		Image barcode = new Image(size.width, size.height, "Y800");
		barcode.setData(data);

		int result = _scanner.scanImage(barcode);

		// A result of 0 means nothing was decoded in this frame, and the fields keep their
		// previous values.
		if (result != 0) 
		{
			SymbolSet syms = _scanner.getResults();
			for (Symbol sym : syms)
			{
				// The fields are overwritten on each pass, so a symbol with empty data can replace
				// an earlier code when no later symbol has data.
				_symData = sym.getData();
				_symType = sym.getType();
				if (!TextUtils.isEmpty(_symData))
				{
					// only the first symbol with data is reported
					if ( ScannerExtension.context != null )
					{
						ScannerExtension.context.dispatchStatusEventAsync(ScannerEvent.CODE_FOUND, ScannerEvent.formatForEvent( sym) );
					}

					// In multi-result mode scanning continues, so the same code may raise
					// CODE_FOUND again on each later frame that decodes it.
					if ( this._singleResult )
					{
						stopScan( _symData, _symType );
					}
					break;
				}
			}
		}
	}
}
