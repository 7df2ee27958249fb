package com.torvalin.nipg.mousense.android.accessibility;

import android.graphics.PointF;

class CursorPositionListener extends ICursorPositionChangedListener.Stub {
	
	private HeadmouseAccessibilityService service;

	CursorPositionListener(HeadmouseAccessibilityService service) {
		this.service = service;
	}
	
	@Override
	public boolean onCursorPositionChanged(float x, float y) {
		// getAndSet consumes the flag, so one reset is posted per system UI change; this position
		// sample is not drawn.
		if (service.systemUiPending
				.getAndSet(false)) {
			// A system UI window appeared: hide the overlay and let the
			// reset task run on the main thread
			service.overlayShown.set(false);
			service.handler
					.post(service.resetRunnable);
		} else if (service.renderThread != null) {
			service.renderThread.updatePosition(new PointF(x, y));
		}		
		// Always false; the stub writes it back to the caller as 0.
		return false;			
	}
}
