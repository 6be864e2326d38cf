/*
 * Full-screen camera screen that opens the default camera, shows it through a CameraPreview inside
 * a frame layout, and lets the user tap to focus, capture a frame, retake, switch between back and
 * front cameras, cancel, or confirm. Capture hides the shooting controls and registers a one-shot
 * preview callback built with this activity. Confirm writes the bitmap field as JPEG to the path
 * from the "picPath" extra and returns RESULT_OK. The camera, surfaceHolder, bitmap, cameraFacing
 * and isPreviewing fields are read and replaced across the click handlers, switchCamera and the
 * back key. Preview sizes come from chooseSize, which matches supported sizes against the screen's
 * aspect ratio.
 */
package com.privavo.cloud.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.privavo.cloud.CloudBaseActivity;
import com.valvidor.tangguoyun.R;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class CameraActivity extends CloudBaseActivity implements View.OnClickListener {

	/**
	 * Current open camera; replaced on switch and retake, and set to null on confirm, cancel and
	 * back.
	 */
	Camera camera;
	/**
	 * Holder handed to setPreviewDisplay each time a camera is reopened; cleared whenever the
	 * screen is left.
	 */
	SurfaceHolder surfaceHolder;
	/**
	 * Captured frame; it is recycled and nulled on cancel, retake, back, and after a successful
	 * save.
	 */
	Bitmap bitmap = null;
	// 1 while the back camera is in use, 0 while the front camera is in use
	int cameraFacing = 1;

	/**
	 * Set false by capture and true by retake; cancel only stops and releases the camera while
	 * this is true.
	 */
	boolean isPreviewing = true;
	private long shutterDelay = 1000;

	private Button confirmButton;
	Button cancelButton;
	private Button retakeButton;
	private Button switchButton;
	private Button captureButton;
	private FrameLayout previewContainer;
	/** The confirm bar, shown once a frame is captured. */
	View resultView;
	private CameraPreview preview;
	private String picPath;
	private Camera.Parameters cameraParameters;
	/**
	 * Ordering applied by chooseSize before it scans the supported sizes.
	 */
	private CameraSizeComparator sizeComparator;

	Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] imageData, Camera c) {
		}
	};
	private Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] imageData, Camera camera) {

		}
	};

	/**
	 * Camera.open() with no id opens the first back-facing camera; any exception is logged and
	 * null is returned.
	 */
	public static Camera openCamera() {
		Camera c = null;
		try {
			c = Camera.open();
			Log.v("camera", "camera open is OK!");
		} catch (Exception e) {
			Log.v("camera", "camera open excetion!");
		}
		return c;
	}

	public CameraActivity() {
		sizeComparator = new CameraSizeComparator(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag is added before setContentView so the layout is inflated into a
		// window without a status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		Intent intent = getIntent();
		// When this extra is absent, savePicture writes nothing.
		picPath = intent.getStringExtra("picPath");

		boolean hasBackCam = hasBackCamera();
		boolean hasFrontCam = hasFrontCamera();
		if (!hasBackCam && !hasFrontCam) {
			// Only shows a toast when no camera of either facing is found; its result is not used
			// and setup continues.
			checkCameraFeature(this);
		}

		camera = openCamera();

		preview = new CameraPreview(this, this, camera);

		preview.setFocusable(true);
		preview.setBackgroundColor(0x28);
		try {
			// Rotates the preview display by 90 degrees; if this throws, the activity finishes.
			camera.setDisplayOrientation(90);
		} catch (Exception ex) {
			finish();
		}

		previewContainer = (FrameLayout) findViewById(R.id.FrameLayoutcapture);
		previewContainer.addView(preview);

		confirmButton = (Button) findViewById(R.id.button_ok);
		cancelButton = (Button) findViewById(R.id.button_capture_cancel);
		retakeButton = (Button) findViewById(R.id.button_reture);
		switchButton = (Button) findViewById(R.id.button_capture_switchcamera);
		captureButton = (Button) findViewById(R.id.button_capture);
		resultView = findViewById(R.id.click_rl3);

		// Tapping the preview container starts an autofocus pass.
		previewContainer.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		retakeButton.setOnClickListener(this);
		switchButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.FrameLayoutcapture:
			camera.autoFocus(new AutoFocusListener(this));
			break;
		case R.id.button_ok:
			// Retake and cancel are disabled first so neither can fire while the picture is saved
			// and the result is returned.
			retakeButton.setClickable(false);
			cancelButton.setClickable(false);
			savePicture();
			Intent i = new Intent(this, SelectPicNewActivity.class);
			setResult(Activity.RESULT_OK, i);

			camera = null;
			surfaceHolder = null;

			finish();
			break;
		case R.id.button_capture:
			// Shooting controls are hidden and tap-to-focus disabled, so only the confirm bar
			// stays usable after capture.
			cancelButton.setVisibility(View.GONE);
			switchButton.setVisibility(View.GONE);
			captureButton.setVisibility(View.GONE);
			previewContainer.setClickable(false);
			cancelButton.setClickable(true);
			confirmButton.setClickable(true);
			retakeButton.setClickable(true);
			isPreviewing = false;

			try {
				// The one-shot callback is registered from a new thread and receives the next
				// preview frame.
				new Thread(new Runnable() {
					public void run() {
						camera.setOneShotPreviewCallback(new PreviewFrameCallback(
								CameraActivity.this));
					}
				}).start();
			} catch (Exception et) {
				Log.d("camera", "exception");
			}
			break;
		case R.id.button_capture_switchcamera:
			switchCamera();
			break;
		case R.id.button_capture_cancel:
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			// After a capture isPreviewing is false, so cancel then finishes without stopping or
			// releasing the camera.
			if (camera != null && isPreviewing) {
				camera.stopPreview();
				camera.release();
				camera = null;
				surfaceHolder = null;
			}
			finish();
			break;
		case R.id.button_reture:
			previewContainer.setClickable(true);
			confirmButton.setClickable(false);
			cancelButton.setClickable(false);
			isPreviewing = true;
			RelativeLayout confirmParentLayout = (RelativeLayout) this
					.findViewById(R.id.click_rl3);
			confirmParentLayout.setVisibility(View.GONE);
			switchButton.setVisibility(View.VISIBLE);
			captureButton.setVisibility(View.VISIBLE);

			// The previous frame is freed before a new one can be captured.
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
			try {
				camera = null;
				// cameraFacing 1 reopens camera id 0 with the full configureCamera settings;
				// otherwise id 1 is opened and only its preview size is set.
				camera = Camera
						.open(cameraFacing == 1 ? 0
								: 1);
				if (cameraFacing == 1) {
					configureCamera();
				} else {
					Camera.Parameters params = camera.getParameters();
					Camera.Size size = chooseSize(
							params.getSupportedPreviewSizes(),
							getAspectRatio(this), 800);
					params.setPreviewSize(size.width, size.height);
					camera.setParameters(params);
				}
				camera.setDisplayOrientation(90);
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Runs outside the try, so the preview starts even when setPreviewDisplay threw an
			// IOException.
			camera.startPreview();

			cancelButton.setClickable(true);
			break;
		}
	}

	private boolean checkCameraFeature(Context context) {
		if (!context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(this, "没有摄像机", Toast.LENGTH_LONG).show();
			return false;
		} else {
			Log.v("camera", "camera can be used!");
		}
		return true;
	}

	/**
	 * Does nothing unless both a path and a frame exist; the bitmap is compressed as JPEG at
	 * quality 100, recycled only after a successful write, and the finally block closes the stream
	 * on every path.
	 */
	private void savePicture() {
		if (picPath != null && bitmap != null) {
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(picPath));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				bos.flush();
				bos.close();
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bos != null) {
					try {
						bos.close();
					} catch (IOException e2) {
						e2.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Scans camera ids for the first one facing the opposite way from cameraFacing; if none
	 * exists, the current camera keeps running and cameraFacing is unchanged.
	 */
	protected void switchCamera() {
		int cameraCount = 0;
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		cameraCount = Camera.getNumberOfCameras();

		for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
			Camera.getCameraInfo(camIdx, cameraInfo);

			if (cameraFacing == 1) {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					camera.stopPreview();
					camera.release();
					camera = null;

					camera = Camera.open(camIdx);

					Camera.Parameters params = camera.getParameters();
					Camera.Size size = chooseSize(
							params.getSupportedPreviewSizes(),
							getAspectRatio(this), 800);
					params.setPreviewSize(size.width, size.height);
					camera.setParameters(params);
					camera.setDisplayOrientation(90);
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					camera.startPreview();

					// Front camera now in use, so the next switch looks for a back camera.
					cameraFacing = 0;
					break;
				}
			} else {
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					camera.stopPreview();
					camera.release();
					camera = null;

					camera = Camera.open(camIdx);
					configureCamera();
					camera.setDisplayOrientation(90);
					try {
						camera.setPreviewDisplay(surfaceHolder);
					} catch (IOException e) {
						e.printStackTrace();
					}
					camera.startPreview();

					cameraFacing = 1;
					break;
				}
			}
		}
	}

	/**
	 * Sets JPEG pictures, a screen-matched preview size of at least 800 wide, continuous-picture
	 * focus and JPEG quality 30; setParameters is applied last, so an exception before it leaves
	 * the camera settings untouched.
	 */
	final void configureCamera() {
		try {
			if (camera != null) {
				Camera.Parameters params = camera.getParameters();

				params.setPictureFormat(ImageFormat.JPEG);

				Camera.Size previewSize = chooseSize(
						params.getSupportedPreviewSizes(),
						getAspectRatio(this), 800);
				params.setPreviewSize(previewSize.width, previewSize.height);
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

				params.setJpegQuality(30);

				camera.setParameters(params);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Reapplies JPEG format, restarts the preview and cancels any running autofocus; the camera
	 * must be open.
	 */
	public void resetPreview() {
		cameraParameters = camera.getParameters();
		cameraParameters.setPictureFormat(ImageFormat.JPEG);
		camera.setParameters(cameraParameters);
		camera.startPreview();
		camera.cancelAutoFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Releases the camera and finishes, then still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				Log.v("camera", "back");
				camera.stopPreview();
				camera.release();
				if (bitmap != null) {
					bitmap.recycle();
					bitmap = null;
				}
				camera = null;
				surfaceHolder = null;

				finish();
			} catch (Exception ex) {
				Log.v("camera", "error in back");
				ex.printStackTrace();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Screen height divided by width, e.g. 1920 / 1080 = 1.778 on a 1080x1920 portrait display.
	 */
	public static float getAspectRatio(Context context) {
		Point size = getScreenSize(context);
		return ((float) size.y) / size.x;
	}

	public static Point getScreenSize(Context context) {
		DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		return new Point(width, height);
	}

	/**
	 * Sorts the given list in place, then keeps the index of the last size that is at least
	 * minWidth wide and within the ratio tolerance, so the final qualifying size in comparator
	 * order wins; if none qualifies, the first size after sorting is returned. With ratio 1.778
	 * and minWidth 800, 1920x1080 and 1280x720 both qualify while 640x480 (1.333) does not.
	 */
	public Camera.Size chooseSize(List<Camera.Size> sizes, float ratio,
			int minWidth) {
		Collections.sort(sizes, sizeComparator);
		int match = 0;
		boolean matchFound = false;
		int index = 0;
		for (Camera.Size size : sizes) {
			if (size.width >= minWidth && matchesAspectRatio(size, ratio)) {
				matchFound = true;
				Log.i("camera", "PreviewSize:w = " + size.width + "h = "
						+ size.height);
				match = index;
			}
			index++;
		}

		if (index == sizes.size() && !matchFound) {
			return sizes.get(0);
		}
		return sizes.get(match);
	}

	public boolean matchesAspectRatio(Camera.Size size, float ratio) {
		// Compares width/height against the given ratio with a 0.03 tolerance: 1280x720 gives
		// 1.778 and passes for 1.778, while 1024x600 gives 1.707 and fails.
		return Math.abs(((float) size.width) / size.height - ratio) <= 0.03;
	}

	/**
	 * Camera.getNumberOfCameras and CameraInfo exist only from API level 9, so older devices
	 * always report false.
	 */
	private static boolean hasCameraFacing(int facing)
	{
		int cameraCount = 0;
		boolean hasCameraFacing = false;

		if (getSdkVersion() >= 9){
			cameraCount = Camera.getNumberOfCameras();
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (facing == cameraInfo.facing) {
					hasCameraFacing = true;
				}
			}
		}

		return hasCameraFacing;
	}

	public static boolean hasBackCamera(){
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static boolean hasFrontCamera(){
		return hasCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	public static int getSdkVersion(){
		return Build.VERSION.SDK_INT;
	}
}
