/*
 * Implements the service's remote interface. Each register call creates its listener collection on
 * demand, adds the listener, starts MouSense if it is not running and, for the first listener of
 * that kind, attaches the processor thread as MouSense's callback. Each unregister call drops its
 * collection to null when unregister returns true, then stops MouSense once all four collections
 * are null. Every public method is synchronized on this binder, so concurrent IPC calls change the
 * shared collections one at a time.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

	class HeadMouseServiceBinder extends IHeadMouseService.Stub {
		HeadMouseServiceBinder(HeadMouseService service) {
			this.service = service;
		}

		/**
		 * Back-reference whose package-private fields this binder reads and writes directly.
		 */
		private HeadMouseService service;

		/*
		 * Stops the mouSense, when the last listener is detached.
		 */
		private void stopIfNoListeners(){
			// Collections start null and only the unregister methods set them back to null;
			// stopMouSense itself ignores the call when no MouSense exists.
			if (service.cursorPositionListeners == null &&
					service.clickStateListeners == null &&
					service.mirrorImageListeners == null &&
					service.trackingListeners == null
			) {
				service.stopMouSense();
			}
		}

		@Override
		public synchronized void registerClickStateChangedListener(IClickStateChangedListener listener, int priority) throws RemoteException {
			// Creating the collection on demand keeps null as the state that stopIfNoListeners
			// checks for.
			if (service.clickStateListeners == null){
				service.clickStateListeners = new ClickStateDispatcher();
			}
			service.clickStateListeners.register(listener, priority);
			// Registration happens before starting, so startMouSense already sees a count of at
			// least one for this category and attaches its callback.
			if (service.mouSense == null || !service.mouSense.isStarted()){
	        	try{
		            HeadMouseService.startMouSense(service);
	        	} catch (IOException e){
					// A failed start is cleaned up and rethrown unchecked, since the remote method
					// declares only RemoteException; the listener stays registered.
					service.stopMouSense();
	        		throw new  RuntimeException(e);
	        	}
			}
			// A count of exactly one marks the first listener of this kind, the one for which
			// MouSense's callback is set.
			if (service.clickStateListeners.getCount() == 1){
				service.mouSense.setOnClickStateChangedListener(service.mouseEventThread);
			}
		}

		@Override
		public synchronized void registerCursorPositionChangedListener(ICursorPositionChangedListener listener, int priority)
				throws RemoteException {
			// Same sequence as the click-state registration, for cursor position updates.
			if (service.cursorPositionListeners == null){
				service.cursorPositionListeners = new CursorPositionDispatcher();
			}
			service.cursorPositionListeners.register(listener, priority);
			if (service.mouSense == null || !service.mouSense.isStarted()){
	        	try{
		            HeadMouseService.startMouSense(service);
	        	} catch (IOException e){
					service.stopMouSense();
	        		throw new  RuntimeException(e);
	        	}
			}
			if (service.cursorPositionListeners.getCount() == 1){
				service.mouSense.setOnCursorPositionChangedListener(service.mouseEventThread);
			}
		}

		@Override
		public synchronized void registerMirrorImageChangedListener(IMirrorImageChangedListener listener, int priority)
				throws RemoteException {
			// Same sequence as the click-state registration, for mirror image updates.
			if (service.mirrorImageListeners == null){
				service.mirrorImageListeners = new MirrorImageBroadcaster();
			}
			service.mirrorImageListeners.register(listener, priority);
			if (service.mouSense == null || !service.mouSense.isStarted()){
	        	try{
		            HeadMouseService.startMouSense(service);
	        	} catch (IOException e){
					service.stopMouSense();
	        		throw new  RuntimeException(e);
	        	}
			}
			if (service.mirrorImageListeners.getCount() == 1){
				service.mouSense.setOnMirrorImageChangedListener(service.mouseEventThread);
			}
		}

		@Override
		public synchronized void registerTrackingChangedListener(ITrackingChangedListener listener, int priority)
				throws RemoteException {
			// Same sequence as the click-state registration, for tracking changes.
			if (service.trackingListeners == null){
				service.trackingListeners = new TrackingChangedBroadcaster();
			}
			service.trackingListeners.register(listener, priority);
			if (service.mouSense == null || !service.mouSense.isStarted()){
	        	try{
		            HeadMouseService.startMouSense(service);
	        	} catch (IOException e){
					service.stopMouSense();
	        		throw new  RuntimeException(e);
	        	}
			}
			if (service.trackingListeners.getCount() == 1){
				service.mouSense.setOnTrackingChangedListener(service.mouseEventThread);
			}
		}

		@Override
		public synchronized void unregisterClickStateChangedListener(IClickStateChangedListener listener) {
			Log.d("HMP1","unregisterClickStateChangedListener");
			if (service.clickStateListeners != null){
				boolean unregistered = service.clickStateListeners.unregister(listener);
				// A true result empties the whole category by discarding the collection, not only
				// this listener.
				if (unregistered){
					service.clickStateListeners = null;
				}
			}
			// Runs whether or not anything was removed, so a call with an unknown listener can
			// still stop MouSense when no collections remain.
			stopIfNoListeners();
		}

		@Override
		public synchronized void unregisterCursorPositionChangedListener(ICursorPositionChangedListener listener) {
			Log.d("HMP1","unregisterCursorPositionChangedListener");
			if (service.cursorPositionListeners != null){
				boolean unregistered = service.cursorPositionListeners.unregister(listener);
				if (unregistered){
					service.cursorPositionListeners = null;
				}
			}
			stopIfNoListeners();
		}

		@Override
		public synchronized void unregisterMirrorImageChangedListener(IMirrorImageChangedListener listener) {
			Log.d("HMP1","unregisterMirrorImageChangedListener");
			if (service.mirrorImageListeners != null){
				boolean unregistered = service.mirrorImageListeners.unregister(listener);
				if (unregistered){
					service.mirrorImageListeners = null;
				}
			}
			stopIfNoListeners();
		}

		@Override
		public synchronized void unregisterTrackingChangedListener(ITrackingChangedListener listener) {
			Log.d("HMP1","unregisterTrackingChangedListener");
			if (service.trackingListeners != null){
				boolean unregistered = service.trackingListeners.unregister(listener);
				if (unregistered){
					service.trackingListeners = null;
				}
			}
			stopIfNoListeners();
		}

	}
