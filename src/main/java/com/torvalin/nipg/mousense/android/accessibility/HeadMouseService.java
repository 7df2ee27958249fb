/*
 * Runs head-tracked mouse input as a bound Android service: onCreate reads sensitivity and
 * click-speed settings from resources, registers preference and screen-state listeners, and starts
 * a processor thread whose looper drives a MouSense instance. Remote clients reach it through the
 * binder, which fills the four listener collections and calls startMouSense or stopMouSense. Those
 * two methods keep MouSense, the orientation listener and the attached callbacks in step.
 * onDestroy tears this down in reverse order, ending the processor thread only after MouSense is
 * stopped.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.torvalin.nipg.headmouse.android.MouSense;

import hu.elte.nipg.mousense.accessibility.R;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class HeadMouseService extends Service {
	
	// Screen on/off events
	private static IntentFilter screenStateFilter = new IntentFilter();
	static {
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
	}
	
	// Remote listener collections, null while nobody is registered
	CursorPositionDispatcher cursorPositionListeners;
	ClickStateDispatcher clickStateListeners;
	MirrorImageBroadcaster mirrorImageListeners;
	TrackingChangedBroadcaster trackingListeners;
	
	final ExecutorService executor = Executors.newSingleThreadExecutor();
	/**
	 * Volatile so that a reference written by one thread, such as a binder call starting or
	 * stopping MouSense, is seen by the other threads that check it.
	 */
	volatile MouSense mouSense;
	
	/*
	 * Its looper is passed to MouSense.
	 */
	Handler mouseHandler;
	/**
	 * Given to MouSense as its error, click, cursor, mirror-image and tracking callback; its
	 * looper also backs mouseHandler.
	 */
	HeadMouseProcessorThread mouseEventThread;
	OrientationEventListener orientationListener;
	
	private final IHeadMouseService.Stub binder = new HeadMouseServiceBinder(this);
	private int defaultSensitivity;
	private int sensitivityDivider;
	String sensitivityKey;
	String clickSpeedKey;
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceListener = new HeadMousePrefsListener(this);
	private BroadcastReceiver screenStateReceiver = new ScreenStateReceiver(this);
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	

    /**
     * Nothing happens to MouSense when none exists, so repeated calls only log; the orientation
     * listener is switched off together with tracking.
     */
    final void stopMouSense(){
    	if (mouSense != null){
    		orientationListener.disable();
    		mouSense.stop();
    		mouSense.release();
    		mouSense = null;
    	}
		Log.d("HMP1","HMS stopped");
    }
    
    /*
     * Creates and starts a MouSense instance, unless one is already running.
     */
    static void startMouSense(HeadMouseService service) throws IOException {
    	// A fresh instance is built both when none exists and when the current one reports it is
    	// not started; mouseHandler must already exist, so this needs onCreate to have run.
    	if (service.mouSense == null || !service.mouSense.isStarted()){
    		Log.d("HMP1","HMS started");
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager window = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
            window.getDefaultDisplay().getMetrics(metrics);
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(service);
			service.mouSense = new MouSense(service.mouseHandler.getLooper(), service,
					metrics.widthPixels, metrics.heightPixels);
            service.mouSense.setClickSpeed(pref.getInt(service.clickSpeedKey, service.defaultClickSpeed));
            service.mouSense.setSensitivity(service.loadSensitivity(pref));
            
    		// Only categories that already hold at least one remote listener get the processor
    		// thread as callback here; the binder attaches the rest when their first listener
    		// registers.
    		service.mouSense.setOnErrorListener(service.mouseEventThread);
    		
    		if (service.clickStateListeners != null && service.clickStateListeners.getCount() > 0){
    			service.mouSense.setOnClickStateChangedListener(service.mouseEventThread);
    		}
    		if (service.cursorPositionListeners != null && service.cursorPositionListeners.getCount() > 0){
    			service.mouSense.setOnCursorPositionChangedListener(service.mouseEventThread);
    		}
    		if (service.mirrorImageListeners != null && service.mirrorImageListeners.getCount() > 0){
    			service.mouSense.setOnMirrorImageChangedListener(service.mouseEventThread);
    		}
    		if (service.trackingListeners != null && service.trackingListeners.getCount() > 0){
    			service.mouSense.setOnTrackingChangedListener(service.mouseEventThread);
    		}
    		// The orientation listener is enabled only after start returns, matching its disable
    		// in stopMouSense.
    		service.mouSense.start();
            service.orientationListener.enable();
    	}
    }
    

    /**
     * Stored whole numbers are divided as floats: a stored 55 with a divider of 10 gives 5.5,
     * where integer division would give 5; a missing key falls back to the resource default.
     */
    final float loadSensitivity(SharedPreferences pref){
        return ((float)pref.getInt(sensitivityKey, defaultSensitivity))/sensitivityDivider;
    }
	
	@Override
	public void onCreate() {
		Log.d("HMP1","create service");
		super.onCreate();
		orientationListener = new OrientationMonitor(this, this, SensorManager.SENSOR_DELAY_NORMAL);
		Resources resources = getResources();
		sensitivityKey = resources.getString(R.string.mouse_sensitivity_key);
		clickSpeedKey = resources.getString(R.string.click_speed_key);
		sensitivityDivider = resources.getInteger(R.integer.mouse_sensitivity_divider);
		defaultSensitivity = resources.getInteger(R.integer.default_mouse_sensitivity);
		defaultClickSpeed = resources.getInteger(R.integer.default_click_speed_in_ms);
		
		SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(this);
        pref.registerOnSharedPreferenceChangeListener(preferenceListener);
        registerReceiver(screenStateReceiver, screenStateFilter);
        
        // The thread is started before its looper is taken, and mouseHandler must be set here
        // because startMouSense reads its looper.
        mouseEventThread = new HeadMouseProcessorThread(this);
        mouseEventThread.start();
        mouseHandler = new Handler(mouseEventThread.getLooper());
	}

	int defaultClickSpeed;
	@Override
	public void onDestroy() {
		// The executor is shut down first and given up to five seconds to finish; an interrupt
		// while waiting is restored rather than swallowed.
		executor.shutdownNow();
		try {
			executor.awaitTermination(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// MouSense is stopped before the processor thread quits, since it was built on that
		// thread's looper; join then waits for the thread to end.
		stopMouSense();
		mouseEventThread.quit();
		try {
			mouseEventThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Removes the receiver and preference listener registered in onCreate, pairing each
		// registration with one removal.
		unregisterReceiver(screenStateReceiver);
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(preferenceListener);
		super.onDestroy();
	}
}
