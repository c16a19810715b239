/*
 * Drives one android.hardware.Camera for the preview surface and for still capture. attach stores
 * the surface view and app and calls startCamera, which opens the camera and wires up the surface
 * callback, preview callback and picture size; stopCamera pauses the preview and releases the
 * camera. snapPicture is guarded by busy, and it pushes flash, rotation, size and GPS settings
 * only when lastOrientation differs from orientation before calling takePicture. The setters force
 * that refresh by setting lastOrientation to -2, and the first location fix is kept for tagging.
 * Errors are caught, logged, stored in lastError and mostly sent to ErrorReporter.
 */
package com.calnerix.triggershot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.util.ArrayList;

import org.acra.ErrorReporter;

public class CameraController {
	/**
	 * Path for the next image, first computed by nextImageName in the constructor.
	 */
	String imagePath;
	private String imageDir=null;
	private int cameraId=0;
	/**
	 * Set by openCamera and cleared by releaseCamera; while it is true, openCamera skips
	 * Camera.open and reuses the camera field.
	 */
	private boolean cameraOpened=false;
	/**
	 * Limits ErrorReporter reports from setPictureFormat and setFlashMode to the first failure in
	 * either of them.
	 */
	private boolean reportedError=false;
	/**
	 * Read by snapPicture: 0 means auto, 1 on, 2 off; any other value keeps auto.
	 */
	private int flashIndex=0;
	// -1 while the orientation is unknown
	int orientation = -1;
	/**
	 * Orientation last applied to the camera parameters. The value -2 equals neither a real
	 * orientation nor the unknown -1, so it forces the next snapPicture to reapply settings.
	 */
	int lastOrientation = -1;
	private SurfaceView surfaceView;
	Camera camera;
	SurfaceHolder holder = null;
	boolean previewing = false;
	boolean paused = false;
	/**
	 * Set while a capture is in progress so that a second snapPicture returns false; within this
	 * class it is cleared only when snapPicture throws.
	 */
	boolean busy = false;
	MyApplication app;
	Exception lastError=null;
	ResultListener listener;
	Context context;
	/**
	 * Filled by openCamera from the camera parameters; it is null until a camera has been opened.
	 */
	public ArrayList<Camera.Size> supportedSizes = null;
	private int pictureWidth;
	private int pictureHeight;
	public Bitmap lastPicture=null;
	OrientationListener oListener;

	
	public CameraController(Context context) {
		super();
		this.context=context;
		cameraOpened=false;
		// Images go into a TriggerShot folder at the root of external storage.
		imageDir = Environment.getExternalStorageDirectory().getAbsolutePath()+"/TriggerShot/";
		imagePath = nextImageName();
		// The orientation listener is created with this controller and enabled at once, before
		// attach is called.
		oListener = new OrientationListener(this,context,SensorManager.SENSOR_DELAY_UI);
		oListener.enable();
	}

	
	/**
	 * Setup Camera
	 * @param sv Surface View for the preview
	 * @return True if successful
	 */
	public boolean attach(SurfaceView sv, MyApplication app ) {
		this.surfaceView = sv;
		this.app = app;
		// The result reflects only the camera start; location updates are started either way, and
		// their failures are only logged.
		boolean ret = startCamera();
		// Get GPS Location
	    startLocationUpdates();
	    return ret;
	}
	
	/**
	 * Height comes before width in this signature.
	 */
	public void setPictureSize(int pictureHeight, int pictureWidth) {
		this.pictureHeight = pictureHeight;
		this.pictureWidth = pictureWidth;
		lastOrientation = -2; // applied to the camera on the next picture
	}
	
	/**
	 * Takes effect only on the next open, because a camera that is already held is reused.
	 */
	public void setCameraId(int cameraId) {
		this.cameraId = cameraId;
	}

	public void setFlashIndex(int flashIndex) {
		this.flashIndex=flashIndex;
		lastOrientation = -2; // applied to the camera on the next picture
	}
	
	public void setListener(ResultListener listener ) {
		this.listener=listener;
	}
	
	
	
	private Camera openCamera() {
		Camera ret = null;
		try {
			// Opens the device only when none is held; otherwise the existing camera field is
			// reused and its sizes are read again.
			if (!cameraOpened) {
				camera = Camera.open(cameraId);
			}
			cameraOpened=true;
			ret=camera;
			Camera.Parameters params = camera.getParameters();
			supportedSizes = (ArrayList<Camera.Size>) params.getSupportedPictureSizes(); 
			
			Log.i("TShot","ESCamera Open");
		} catch (Exception e) {
			Log.e("TShot","open()", e );
			ErrorReporter.getInstance().handleException(e);
			lastError=e;
			// A null return makes startCamera return false.
			ret=null;
		}
		return ret;
	}
	
	/**
	 * Start the Camera Preview
	 * @return Result TRUE on success
	 */
	public boolean startCamera(){
		boolean ret = true;
		try {
			Log.i("TShot","startCamera()");
			// Surface setup runs once, and the holder is kept across stop and start, so the
			// callback is not added a second time.
			if(holder==null) {
				surfaceView.setVisibility(SurfaceView.VISIBLE);
				holder = surfaceView.getHolder();
				holder.addCallback(surfaceCallback);      
				holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			// Only a null camera is opened and configured; if one is already held, startCamera
			// returns true without changing anything.
			if (camera==null) {
				camera = openCamera();  // create camera instance
				if (null==camera) {
					return false;
				}
				camera.setPreviewDisplay(holder);
				// A width of 0, the default before setPictureSize is called, keeps the camera's
				// own picture size.
				if(pictureWidth>0) {
					Camera.Parameters params = camera.getParameters();
					params.setPictureSize(pictureWidth, pictureHeight);
					camera.setParameters(params);
				}
				camera.setPreviewCallback(previewCallback);   // get preview frames
				// Flash starts as auto; the flashIndex choice is applied later by snapPicture.
				setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
			}
		} catch (Exception e) {
			Log.e("TShot","startCamera",e);
			ErrorReporter.getInstance().handleException(e);
			lastError=e;
			ret=false;
		}
		return ret;
	}
	
	
	
	
	/**
	 * Stop Preview, dispose camera, and all cached objects that use memory
	 */
	public void stopCamera() {
		try {
			Log.i("TShot","stopCamera");
			if (camera!=null) {
				// pauseCamera stops the preview before releaseCamera removes the preview callback
				// and frees the device.
				pauseCamera();
				releaseCamera();
				camera=null;
				Log.i("TShot","Camera preview cleared");
			}
		} catch (Exception e) {
			Log.e("TShot","stopCamera", e);
			ErrorReporter.getInstance().handleException(e);
			lastError=e;
		}
	}
	
	/**
	 * Resume Camera Preview
	 * @return success
	 */
	public boolean resumeCamera() {
		boolean ret=true;
		try {
			Log.i("TShot","resumeCamera");
			if (paused==true) {
				// Sets previewing to true so that a later pauseCamera calls stopPreview.
				previewing=true;
				camera.setPreviewDisplay(holder);
				camera.setPreviewCallback(previewCallback);   // get preview frames
			}
		} catch (Exception e) {
			Log.e("TShot","resumeCamera", e);
			ErrorReporter.getInstance().handleException(e);
			lastError=e;
			ret=false;
		}
		return ret;
	}
	
	/**
	 * Stop Camera Preview
	 */
	public void pauseCamera() {
		try {
			Log.i("TShot","pauseCamera");
			// If stopPreview throws, previewing stays true and the error is kept in lastError.
			if (previewing) camera.stopPreview();
			previewing=false;
		} catch (Exception e) {
			Log.e("TShot","pauseCamera", e);
			ErrorReporter.getInstance().handleException(e);
			lastError=e;
		}
	}
	
	
	/**
	 * Take a single picture
	 * @return TRUE if successful
	 */
	public boolean snapPicture() {
		// Also returns true when no camera is held, since nothing is attempted then.
		boolean ret=true;
		try {
			if (null!=camera) {
				if (busy) return false;
				busy=true;
				
				// Set the photo parameters
				if (lastOrientation!=orientation) {
					lastOrientation = orientation;
					String flashMode = Camera.Parameters.FLASH_MODE_AUTO;
					switch (flashIndex) {
					case 0:
						flashMode=Camera.Parameters.FLASH_MODE_AUTO;
						break;
					case 1:
						flashMode=Camera.Parameters.FLASH_MODE_ON;
						break;
					case 2:
						flashMode=Camera.Parameters.FLASH_MODE_OFF;
						break;
					}
					setFlashMode(flashMode);
					

					Camera.Parameters params = camera.getParameters();
					int rotate = 0;
					// An unknown orientation of -1 leaves the rotation at 0.
					if (orientation!= -1) {
						Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		                android.hardware.Camera.getCameraInfo(cameraId, info);
		                if( info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
		                    // Front camera example: sensor orientation 270 and device orientation
		                    // 90 give (270-90+360)%360 = 180.
		                    rotate = (info.orientation - orientation + 360) % 360;
						}
		                else {
							// Back camera example: sensor orientation 90 and device orientation 90
							// give (90+90)%360 = 180.
							rotate = (info.orientation + orientation) % 360;
		                }
					}
					params.setRotation(rotate);
					
					if (pictureWidth>0) params.setPictureSize(pictureWidth,pictureHeight);
					
					// GPS tags come only from the first fix, because onNewLocation stops updates
					// after it.
					if (null!=location) {
						params.setGpsLatitude(location.getLatitude());
						params.setGpsLongitude(location.getLongitude());
						params.setGpsAltitude(location.getAltitude());
						params.setGpsTimestamp(location.getTime());
					}
					camera.setParameters(params);
				}
				// The raw callback is null, so only the shutter and JPEG callbacks run.
				camera.takePicture(shutterCallback, null, pictureCallback);
			}
		} catch (Exception e) {
			Log.e("TShot","snapPicture", e);
			lastError=e;
			// The failure is not sent to ErrorReporter here; busy is reset so that the next call
			// can try again.
			busy=false;
			ret=false;
		}
		return ret;
	}
	
    /**
     * These callbacks are field initializers, so they are built before the constructor body runs,
     * and each one holds this controller.
     */
    Camera.PreviewCallback previewCallback = new PreviewFrameCallback(this);

    // This callback is called at the instant when the snapshot is taken.
    Camera.ShutterCallback shutterCallback = new ShutterListener(this); 
    
    //handles data for jpeg picture
    Camera.PictureCallback pictureCallback = new PictureTakenCallback(this);
    
    SurfaceHolder.Callback surfaceCallback = new SurfaceCallback(this);
    
    // 
    // GPS LOCATION
    //
    private  LocationManager locationManager = null;
    private LocationListener locationListener = null;
    Location location = null;
    
    private void startLocationUpdates() {
        try {
			// Use the location manager through GPS
			if (null==locationManager) {
				// The manager and listener are set up once; a non-null locationManager blocks any
				// later registration.
				locationManager =  (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); 
				
				locationListener = new LocationUpdateListener(this);    
				// Register the listener with the Location Manager to receive location updates
				Criteria criteria = new Criteria();
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
				// With enabledOnly set to true, the best enabled provider for fine accuracy is
				// chosen; minTime and minDistance of 0 ask for every update.
				String provider = locationManager.getBestProvider(criteria, true);
				locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
			}
        } catch (Exception e) {
        	Log.e("TShot","getGPS", e);
        }
    }

    /**
     * Keeps the fix and unregisters; locationManager stays set, so startLocationUpdates will not
     * register again.
     */
    void onNewLocation(Location location) {
        try {
        	this.location=location;
			// stop listening to location updates after the first fix
			if (null!=locationManager && null!=locationListener) {
	        	locationManager.removeUpdates(locationListener); 
			}
        	locationListener = null;
		} catch (Exception e) {
			Log.e("TShot","makeUseOfNewLocation", e);
		} 
    }
    /**
     * Creates the folder, then checks TShot_1.jpg, TShot_2.jpg and so on, returning the first path
     * that is not on disk; with 1 and 2 present it returns TShot_3.jpg. No file is created, so two
     * calls made before a save return the same name. On failure it returns null.
     */
    public String nextImageName() {
		String ret=null;
		try {
			File imgDir = new File(imageDir);
			imgDir.mkdirs();
			int cnt=1;
			for (;true; cnt++) {
				ret = imageDir+"TShot_"+cnt+".jpg";
				File fl = new File(ret);
				if (!fl.exists()) {
					break;
				}
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().handleException(e);
			Log.e("TShot","getNextImageName", e);
			lastError=e;
			ret=null;
		}
		return ret;
	}
    
	public void setPictureFormat() {
		try {
			Camera.Parameters params = camera.getParameters();
	        // set the image file format
			params.setPictureFormat(ImageFormat.JPEG);
			camera.setParameters(params);
		} catch (Exception e) {
			Log.e("TShot","Can't set camera: setPictureFormat", e);
			// Only the first failure from setPictureFormat or setFlashMode is reported; later ones
			// are just logged here.
			if (!reportedError) {
				ErrorReporter.getInstance().handleException(e);
			}
			reportedError=true;
		}
	}

	/**
	 * Failures here, such as a mode the camera rejects or a null camera, are not logged, and only
	 * the first one is reported.
	 */
	public void setFlashMode(String mode) {
		try {
			Camera.Parameters params = camera.getParameters();
	        // set the flash mode
			params.setFlashMode(mode);
			camera.setParameters(params);
		} catch (Exception e) {
			if (!reportedError) {
				ErrorReporter.getInstance().handleException(e);
			}
			reportedError=true;
		}
	}
	
	/**
	 * Returns an empty string when no error is stored.
	 */
	public String getLastErrorMessage() {
		if (null!=lastError) {
			return lastError.getMessage();
		}
		return "";
	}
	
	public void clearError() {
		lastError=null;
	}

	/**
	 * The preview callback is cleared before release. cameraOpened is reset even when no camera is
	 * held, so the next openCamera calls Camera.open.
	 */
	public void releaseCamera() {
		if (null!=camera) {
			camera.setPreviewCallback(null);
			camera.release();
			camera=null;
		}
		cameraOpened=false;
	}

	
}
