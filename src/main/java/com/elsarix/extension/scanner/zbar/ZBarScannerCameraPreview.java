package com.elsarix.extension.scanner.zbar;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.elsarix.extension.scanner.util.FREUtils;

import java.io.IOException;

/**
 * Shows the camera's preview on a surface. Once it has both the camera and its surface, it starts
 * the preview with the activity's preview callback and starts autofocus with the activity's
 * callback.
 */
public class ZBarScannerCameraPreview extends FrameLayout implements SurfaceHolder.Callback
{
	public static final String TAG = ZBarScannerCameraPreview.class.getSimpleName();

	private SurfaceView 				_surfaceView;
	private Camera.PreviewCallback 		_previewCallback;
	private Camera.AutoFocusCallback 	_autoFocusCallback;

	private Camera 						_camera;
	/**
	 * True only between surfaceCreated and surfaceDestroyed; the camera can't show a preview
	 * outside that window.
	 */
	private boolean 					_surfaceReady = false;

	public ZBarScannerCameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback)
	{
		super(context);
		_previewCallback = previewCallback;
		_autoFocusCallback = autoFocusCallback;

		_surfaceView = new SurfaceView(context);
		_surfaceView.getHolder().addCallback(this);
		addView(_surfaceView);
	}

	/**
	 * null takes the camera away: the preview stops using it, and its owner stops and releases it.
	 */
	public void setCamera(Camera camera)
	{
		_camera = camera;
		// startPreview returns early until the surface exists, and surfaceCreated calls it again.
		// So either order of camera and surface starts the preview.
		startPreview();
	}

	public void showSurfaceView()
	{
		_surfaceView.setVisibility(VISIBLE);
	}

	public void hideSurfaceView()
	{
		_surfaceView.setVisibility(GONE);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		_surfaceReady = true;
		startPreview();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		_surfaceReady = false;
		if (_camera != null)
		{
			// Only the preview stops here; the camera is kept, and a new surface starts the
			// preview again.
			_camera.stopPreview();
		}
	}

	private void startPreview()
	{
		if (_camera == null || !_surfaceReady)
		{
			return;
		}
		try
		{
			// The display has to be set before startPreview. autoFocus comes last because Android
			// only allows it while a preview runs.
			_camera.setPreviewDisplay(_surfaceView.getHolder());
			_camera.setPreviewCallback(_previewCallback);
			_camera.startPreview();
			_camera.autoFocus(_autoFocusCallback);
		}
		catch (IOException e)
		{
			// A failed preview is only logged; the AIR side gets no status event for it.
			FREUtils.log(TAG, "Camera preview failed: " + e);
		}
	}
}
