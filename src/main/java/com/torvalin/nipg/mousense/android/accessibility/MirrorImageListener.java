/*
 * Binder callback that keeps only the newest mirror image in the service's atomic reference,
 * replacing the previous one. It never reports the event as handled.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.Bitmap;

class MirrorImageListener extends IMirrorImageChangedListener.Stub {
	
	private HeadmouseAccessibilityService service;
	
	MirrorImageListener(HeadmouseAccessibilityService service) {
		this.service = service;
	}
	
	@Override
	public boolean onMirrorImageChanged(Bitmap image) {
		service.mirrorImage.set(image);
		return false;
	}
	
}
