/*
 * Shows the back camera preview as a SurfaceView behind the game. surfaceCreated opens the camera,
 * turns it to match the display and turns on continuous focus; surfaceChanged reopens it when
 * needed and starts the preview; surfaceDestroyed and the activity's onPause release it. Every
 * camera call swallows its exceptions, so a failure leaves a blank surface.
 */
package us.dalrimex.gocatch;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CatchingPokemonsSurface extends SurfaceView implements
		SurfaceHolder.Callback
{
	private SurfaceHolder holder;
	/**
	 * Static, so one camera handle is shared by every instance, and releaseCamera sets it to null
	 * to mark it closed.
	 */
	private static Camera camera;
	private Context appContext;
	
	public CatchingPokemonsSurface(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		appContext = context;
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		try
		{
			// The camera is static and may have been released by onPause, so it is reopened here
			// if needed, with its orientation and display, before restarting the preview.
			if(camera == null) {
				camera = Camera.open();
				CatchingPokemonsSurface.setCameraOrientation(appContext, 0, camera);
				camera.setPreviewDisplay(holder);
			}
		}
		catch (Exception e)
		{
			
		}
		if (camera != null)
			try
			{
				Camera.Parameters p = camera.getParameters();
				camera.setParameters(p);
				camera.startPreview();
			}
			catch (Exception e)
			{
				
			}
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		try
		{
			setWillNotDraw(false);
		}
		catch (Exception e)
		{
			
		}
		try
		{
			camera = Camera.open();
		}
		catch (Exception e)
		{
			
		}
		try
		{
			CatchingPokemonsSurface.setCameraOrientation(appContext, 0, camera);
			
			// If Camera.open failed, camera is null here and the exception ends this block without
			// applying focus.
			camera.setPreviewDisplay(holder);
			final Camera.Parameters opts = camera.getParameters();
			// Continuous picture focus is set only when it is reported as supported.
			if (opts.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
			{
			    opts.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			    camera.setParameters(opts);
			}
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * The context must be an Activity, since it is cast to read the display rotation.
	 */
	public static void setCameraOrientation(Context context, int cameraId,
			Camera camera) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = ((Activity)context).getWindowManager()
				.getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_0: degrees = 0; break;
		case Surface.ROTATION_90: degrees = 90; break;
		case Surface.ROTATION_180: degrees = 180; break;
		case Surface.ROTATION_270: degrees = 270; break;
		}
    
    
		int result;
		if (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// For a front camera with orientation 270 on a display at rotation 90, (270 + 90) %
			// 360 = 0, and the mirror step keeps 0.
			result = (info.orientation + degrees) % 360;
			result = (360 - result) % 360; // compensate the mirror
		} else { // back-facing
			// For a back camera with orientation 90 on a display at rotation 0, (90 - 0 + 360) %
			// 360 = 90; adding 360 keeps the result from going negative.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}
	
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		releaseCamera();
	}
	
	public void releaseCamera() {
		try
		{
			camera.stopPreview();
		}
		catch (Exception e)
		{
			
		}
		
		try
		{
			camera.release();
			// Set to null only after release succeeds; a later call finds null, and the exceptions
			// it raises are caught.
			camera = null;
		}
		catch (Exception e)
		{
			
		}
	}
	
}
