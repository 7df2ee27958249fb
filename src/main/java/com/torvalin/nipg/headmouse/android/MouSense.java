package com.torvalin.nipg.headmouse.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.OrientationEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

/**
 * The main class of the library. This is the only interface of the library. Here we have all the necessary
 * methods to configure the parameters, start and stop / release the library. This takes care loading the
 * native library, (de)initializing the native objects.
 */
public class MouSense {
  /**
   * Static because the state it guards is static and shared by every instance in the process.
   */
  private static final Object lock = new Object();

  /**
   * Static, so only one instance per process can leave UNINITIALIZED; release resets it and allows
   * a new instance.
   */
  static volatile MouSenseState mouSenseState = MouSenseState.UNINITIALIZED;
  private volatile Thread thread;

  private final Context context;
  private final Runnable captureTask = new MouSenseUpdater(this);
  private final OrientationEventListener orientationListener;
  private final OnCursorPositionChangedNotifier cursorPositionNotifier;
  private final OnClickStateChangedNotifier clickStateNotifier;
  private final OnMirrorImageChangedNotifier mirrorImageNotifier;
  private final OnTrackingChangedNotifier trackingNotifier;
  private final OnMouthOpenNotifier mouthOpenNotifier;
  final OnErrorNotifier errorNotifier;

  /**
   * The constructor throws when native construction returns 0, so a constructed instance always
   * holds a nonzero handle.
   */
  final long nativeHandle;
  volatile Pair<Integer, Integer> screenSize;
  /**
   * Java-side settings; processStillImage pushes them to native code before each still image.
   */
  volatile float sensitivity = 1f;
  volatile long clickSpeed = 0;
  volatile int mode = 0;

  static native void updateStateNative(long nativeHandle, int ctxHandle);

  private static native void processImageNative(long nativeHandle, long imageNativeHandle);

  private static native boolean openCameraNative(long nativeHandle);

  private static native void releaseCameraNative(long nativeHandle);

  private static native boolean isTrackedNative(long nativeHandle);

  private static native float getCursorPositionXNative(long nativeHandle);

  private static native float getCursorPositionYNative(long nativeHandle);

  private static native float getButtonStateNative(long nativeHandle);

  private static native long getMirrorImageNative(long nativeHandle);

  private static native boolean isMouthOpenNative(long nativeHandle);

  private static native long constructNative(String configFile, int cameraId, int orientation, int frameWidth,
      int frameHeight, int screenWidth, int screenHeight);

  private static native void releaseNative(long nativeHandle);

  private static native float[] getFeaturePoints(long nativeHandle);

  static native void setSensitivityNative(long nativeHandle, float sensitivity);

  static native void setClickSpeedNative(long nativeHandle, double clickSpeed);

  static native void setWindowSizeNative(long nativeHandle, int width, int height);

  static {
    // OpenCV is loaded before the library's own code; a missing library fails class initialisation
    // with UnsatisfiedLinkError.
    System.loadLibrary("opencv_java");
    System.loadLibrary("MouSenseAndroid");
  }

  /**
   * Creates a new Mousense instance.
   * 
   * @param looper Specifies the handler thread to which the events should be delivered. To deliver event
   * callbacks in UI thread, use {@link Looper#getMainLooper()}.
   * @param context The application's {@link Context}.
   * @param width The width of the screen.
   * @param height The height of the screen.
   * @throws IOException if there is an IO error during the classifier configuration copy or writing.
   */
  public MouSense(Looper looper, Context context, int width, int height) throws IOException {
    // Checks and construction run under the lock, so two threads cannot both pass the
    // single-instance check.
    synchronized (lock) {
      if (looper == null)
        throw new IllegalArgumentException("looper can't be null");
      if (MouSense.mouSenseState != MouSenseState.UNINITIALIZED)
        throw new IllegalStateException("only one instance of MouSense is allowed per application");
      if (context == null)
        throw new IllegalArgumentException("context can't be null");

      // All notifiers share this handler, so every callback runs on the given looper's thread.
      final Handler handler = new Handler(looper);
      this.cursorPositionNotifier = new OnCursorPositionChangedNotifier(handler);
      this.clickStateNotifier = new OnClickStateChangedNotifier(handler);
      this.mirrorImageNotifier = new OnMirrorImageChangedNotifier(handler);
      this.trackingNotifier = new OnTrackingChangedNotifier(handler);
      this.errorNotifier = new OnErrorNotifier(handler);
      this.mouthOpenNotifier = new OnMouthOpenNotifier(handler);
      this.screenSize = new Pair<Integer, Integer>(width, height);
      // The application context is kept so that the instance never holds on to an Activity.
      this.context = context.getApplicationContext();

      this.orientationListener = new OrientationTracker(this, this.context);

      final CameraInfo cameraInfo = new CameraInfo();
      // Throws IllegalStateException when there is no front camera; cameraInfo ends holding that
      // camera's orientation, which is passed to native code.
      int cameraId = MouSense.findFrontCamera(cameraInfo);
      // The camera is opened here only to query preview sizes and is released before the native
      // object is built; start opens it again natively.
      final Camera camera = Camera.open(cameraId);

      // pick the smallest supported preview size
      final List<Size> sizes = camera.getParameters().getSupportedPreviewSizes();
      Size minSize = null;
      for (Size size : sizes) {
        // Compared by pixel area, and on a tie the first listed size wins, e.g. 320x240 (76800)
        // beats 640x480 (307200).
        if (minSize == null || size.width * size.height < minSize.width * minSize.height)
          minSize = size;
      }
      camera.release();
      if (minSize == null)
        throw new IllegalStateException("no supported frame size");

      // The raw resource is copied to a file each time, overwriting any earlier copy, because
      // native code receives a file path.
      final String classifierConfigPath = MouSense.copyClassifierConfig(this.context);

      this.nativeHandle = MouSense.constructNative(classifierConfigPath, cameraId, cameraInfo.orientation,
          minSize.width, minSize.height, width, height);
      if (nativeHandle == 0)
        throw new RuntimeException("failed to construct native object");

      // Set last, so any exception above leaves the state UNINITIALIZED and a new attempt is
      // allowed.
      MouSense.mouSenseState = MouSenseState.INITIALIZED;
    }
  }

  private static int findFrontCamera(CameraInfo cameraInfo) {
    final int count = Camera.getNumberOfCameras();
    for (int i = 0; i < count; ++i) {
      Camera.getCameraInfo(i, cameraInfo);
      if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
        return i;
    }
    throw new IllegalStateException("no front facing camera");
  }

  private static String copyClassifierConfig(Context context) throws IOException {
    InputStream inputStream = null;
    FileOutputStream outputStream = null;
    final File target = new File(context.getFilesDir(), "classifier_config.xml");
    try {
      inputStream = context.getResources().openRawResource(R.raw.classifier_config);
      outputStream = new FileOutputStream(target);
      StreamUtils.copyStream(inputStream, outputStream);
    } finally {
      // Both streams are closed whether or not the copy threw; either one may still be null here.
      StreamUtils.closeQuietly(inputStream);
      StreamUtils.closeQuietly(outputStream);
    }
    return target.getAbsolutePath();
  }

  /**
   * Gets the clickspeed.
   * 
   * @return Returns the clickspeed.
   */
  public long getClickSpeedSpeed() {
    return this.clickSpeed;
  }

  /**
   * Gets the most recent click state.
   * 
   * @return Returns a {@link Float} value among {@link OnClickStateChangedListener#CLICKED},
   * {@link OnClickStateChangedListener#RELEASED}, or null if no click state is calculated yet.
   */
  public Float getClickState() {
    return (Float) this.clickStateNotifier.getValue();
  }

  /**
   * Gets the most recent cursor position.
   * 
   * @return Returns the PointF containing the coordinates of the cursor, or null if no
   * position is calculated yet.
   */
  public PointF getCursorPosition() {
    return (PointF) this.cursorPositionNotifier.getValue();
  }

  /**
   * Gets the mirror image of the most recent frame.
   * 
   * @return Returns a {@link Bitmap} object containing the mirror image, or null if no image is calculated
   * yet.
   */
  public Bitmap getMirrorImage() {
    return (Bitmap) this.mirrorImageNotifier.getValue();
  }

  /**
   * Gets the app's screen dimensions.
   * 
   * @return Returns a Pair<Integer, Integer> object containing the screen dimensions in pixels.
   */
  public Pair<Integer, Integer> getScreenSize() {
    return this.screenSize;
  }

  /**
   * Gets the mouse moving multiplier.
   * 
   * @return Returns a float value representing the sensitivity, grater than 0.
   */
  public float getSensitivity() {
    return this.sensitivity;
  }

  /**
   * Tells whether the library is already started.
   * 
   * @return Returns true if the library is already started.
   */
  public boolean isStarted() {
    return MouSense.mouSenseState == MouSenseState.STARTED;
  }

  /**
   * Gets the most recent mouth open state.
   * 
   * @return Returns a {@link Boolean} value, or null if no mouth open state is calculated yet.
   */
  public Boolean isMouthOpen() {
    return (Boolean) this.mouthOpenNotifier.getValue();
  }

  /**
   * Gets the most recent tracking state.
   * 
   * @return Returns a {@link Boolean} value, or null if no tracking state is calculated yet.
   */
  public Boolean isTracked() {
    return (Boolean) this.trackingNotifier.getValue();
  }

  /**
   * Processes a bitmap object. This method is also helpful to
   * understand the behaviour of the algorithm without using the camera.
   * 
   * @param bitmap A {@link Bitmap} object to be used as image input.
   * @throws IllegalArgumentException if called from an illegal state, or if the bitmap is null or not having
   * proper configuration.
   */
  public void processStillImage(Bitmap bitmap) {
    synchronized (lock) {
      // Allowed only in INITIALIZED or STOPPED, that is, while start has no capture thread
      // running.
      if (this.mouSenseState != MouSenseState.STOPPED && this.mouSenseState != MouSenseState.INITIALIZED)
        throw new IllegalArgumentException("processImage is called from illegal state");
      if (bitmap == null)
        throw new IllegalArgumentException("bitmap can't be null");
      final Bitmap.Config configs = bitmap.getConfig();
      if (configs != Bitmap.Config.ARGB_8888 && configs != Bitmap.Config.RGB_565)
        throw new IllegalArgumentException("bitmap config must be either ARGB_8888 or Config.RGB_565");
      // Settings are pushed before every still image, so setter changes apply to the next call.
      MouSense.setSensitivityNative(this.nativeHandle, this.sensitivity);
      MouSense.setWindowSizeNative(this.nativeHandle, this.screenSize.first,
          this.screenSize.second);
      // Native code takes seconds, so 250 ms becomes 0.25.
      MouSense.setClickSpeedNative(this.nativeHandle, (double) this.clickSpeed / 1000d);
      final Mat mat = new Mat();
      // The last argument asks OpenCV to un-premultiply alpha, which only makes sense for
      // ARGB_8888.
      Utils.bitmapToMat(bitmap, mat, configs == Bitmap.Config.ARGB_8888);
      MouSense.processImageNative(this.nativeHandle, mat.nativeObj);
      dispatchValues();
    }
  }

  /**
   * Reads the current values from the native object and dispatches them to the listeners.
   */
  final void dispatchValues() {
    final PointF pointF = new PointF(MouSense.getCursorPositionXNative(this.nativeHandle),
        MouSense.getCursorPositionYNative(this.nativeHandle));
    this.cursorPositionNotifier.notifyValueChanged(pointF);
    final float buttonState = MouSense.getButtonStateNative(this.nativeHandle);
    this.clickStateNotifier.notifyValueChanged(buttonState);
    final boolean tracked = MouSense.isTrackedNative(this.nativeHandle);
    this.trackingNotifier.notifyValueChanged(tracked);
    final boolean mouthOpen = MouSense.isMouthOpenNative(this.nativeHandle);
    this.mouthOpenNotifier.notifyValueChanged(mouthOpen);
    final long nmat = MouSense.getMirrorImageNative(this.nativeHandle);
    // A zero handle or an empty matrix means there is no mirror image this round.
    if (nmat != 0) {
      final Mat cvmat = new Mat(nmat);
      if (cvmat.width() > 0 && cvmat.height() > 0) {
        // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha channel.
        final Bitmap bitmap = Bitmap.createBitmap(cvmat.width(), cvmat.height(), Bitmap.Config.RGB_565);
        Utils.matToBitmap(cvmat, bitmap);
        this.mirrorImageNotifier.notifyValueChanged(bitmap);
      }
    }

  }

  /**
   * Stops the library if it is running and releases all the native and Java resources.
   */
  public void release() {
    synchronized (lock) {
      // Stopping first ends the capture thread and releases the camera before the native object is
      // freed.
      if (this.mouSenseState == MouSenseState.STARTED)
        stop();
      if (this.mouSenseState == MouSenseState.STOPPED || this.mouSenseState == MouSenseState.INITIALIZED)
        MouSense.releaseNative(this.nativeHandle);

      // Reset in every case, which also frees the single-instance slot.
      this.mouSenseState = MouSenseState.UNINITIALIZED;
    }
  }

  /**
   * Sets the click speed in milliseconds. Default = 0.
   * 
   * @param clickSpeed Represents the click speed in milliseconds. Must be grater than 0.
   */
  public void setClickSpeed(long clickSpeed) {
    // Zero and negative values are rejected, so once set the value can never return to the default
    // of 0.
    if (clickSpeed <= 0)
      throw new IllegalArgumentException("clickSpeed must be positive");
    this.clickSpeed = clickSpeed;
  }

  /**
   * Sets the {@link OnClickStateChangedListener} to be notified when the button state changes.
   * 
   * @param listener A {@link OnClickStateChangedListener} to receive callbacks.
   */
  public void setOnClickStateChangedListener(OnClickStateChangedListener listener) {
    this.clickStateNotifier.setListener(listener);
  }

  /**
   * Sets the {@link OnCursorPositionChangedListener} to be notified when the cursor position changes.
   * 
   * @param listener A {@link OnCursorPositionChangedListener} to receive callbacks.
   */
  public void setOnCursorPositionChangedListener(OnCursorPositionChangedListener listener) {
    this.cursorPositionNotifier.setListener(listener);
  }

  /**
   * Sets the {@link OnErrorListener} to be notified when an error occurs.
   * 
   * @param listener A {@link OnErrorListener} to receive callbacks.
   */
  public void setOnErrorListener(OnErrorListener listener) {
    this.errorNotifier.setListener(listener);
  }

  /**
   * Sets the {@link OnMirrorImageChangedListener} to be notified when the mirror image changes.
   * 
   * @param listener A {@link OnMirrorImageChangedListener} to receive callbacks.
   */
  public void setOnMirrorImageChangedListener(OnMirrorImageChangedListener listener) {
    this.mirrorImageNotifier.setListener(listener);
  }

  /**
   * Sets the {@link OnMouthOpenListener} to be notified of mouth open state changes.
   * 
   * @param listener A {@link OnMouthOpenListener} to receive callbacks.
   */
  public void setOnMouthOpenGestureListener(OnMouthOpenListener listener) {
    this.mouthOpenNotifier.setListener(listener);
  }

  /**
   * Sets the {@link OnTrackingChangedListener} to be notified of tracking state changes.
   * 
   * @param listener A {@link OnTrackingChangedListener} to receive callbacks.
   */
  public void setOnTrackingChangedListener(OnTrackingChangedListener listener) {
    this.trackingNotifier.setListener(listener);
  }

  /**
   * Sets the app's screen dimensions. Valid parameters are gratern than 0.
   * 
   * @param width Represents width of the screen in pixels.
   * @param height Represents height of the screen in pixels.
   */
  public void setScreenSize(int width, int height) {
    if (width <= 0 || height <= 0)
      throw new IllegalArgumentException("both width and height must be positive");
    // Width and height are replaced together through the volatile field, so a reader never sees a
    // mix from two calls.
    this.screenSize = new Pair<Integer, Integer>(width, height);
  }

  /**
   * Sets the sensitivity. Valid parameters are gratern than 0. Default = 1.
   * 
   * @param value Represents the mouse moving sensitivity, must be grater than 0.
   */
  public void setSensitivity(float value) {
    if (value <= 0)
      throw new IllegalArgumentException("sensitivity must be positive");
    this.sensitivity = value;
  }

  /**
   * Starts the MouSense library.
   */
  public void start() {
    synchronized (lock) {
      if (this.mouSenseState != MouSenseState.INITIALIZED && this.mouSenseState != MouSenseState.STOPPED)
        throw new IllegalStateException("start called from illegal state");
      // The camera is opened before anything else changes; on failure the state and the
      // orientation listener stay as they were.
      if (!MouSense.openCameraNative(this.nativeHandle))
        throw new RuntimeException("failed to open camera");
      this.orientationListener.enable();
      this.thread = new Thread(this.captureTask, "MouSense");
      // STARTED is set before the thread runs, so the state is already visible when the thread
      // begins.
      this.mouSenseState = MouSenseState.STARTED;
      this.thread.start();
    }
  }

  /**
   * Stops the library.
   */
  public void stop() {
    synchronized (lock) {
      // Does nothing in any other state, so repeated calls are allowed.
      if (this.mouSenseState == MouSenseState.STARTED) {
        this.orientationListener.disable();
        // The interrupt asks the capture thread to end, and join waits for it before the camera is
        // released.
        this.thread.interrupt();
        try {
          this.thread.join();
        } catch (InterruptedException e) {
          // Restores the caller's interrupt flag, which join cleared when it threw.
          Thread.currentThread().interrupt();
        }
        MouSense.releaseCameraNative(this.nativeHandle);

        this.mouSenseState = MouSenseState.STOPPED;

      }
    }
  }

}
