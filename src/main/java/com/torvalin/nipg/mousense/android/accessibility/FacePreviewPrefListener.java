/*
 * Reacts to changes of the show_face_preview preference by registering or unregistering the
 * service's mirror listener with the HeadMouse binder, then storing the new value in the service's
 * showFacePreview flag. The binder is called only when the stored value differs from the current
 * flag.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.lanberio.trace.BugReport;

/**
 * A listener implementation that listens to preference changes for
 * the mirror image overlay.
 * <p/>
 * Has package access modifiers and visibility of internals only by
 * reference.
 */
final class FacePreviewPrefListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private HeadmouseAccessibilityService service;

    FacePreviewPrefListener(final HeadmouseAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences,
                                          final String key) {

        // The key is matched case-insensitively.
        if ("show_face_preview".compareToIgnoreCase(key) == 0) {

            // The current flag is the default, so a missing preference leaves the state unchanged.
            final boolean showMirrorImage = PreferenceManager
                    .getDefaultSharedPreferences(service)
                    .getBoolean("show_face_preview",
                            service.showFacePreview);

            try {
                if (showMirrorImage && service.showFacePreview != showMirrorImage) {
                    service.headMouseService.registerMirrorImageChangedListener(
                            service.mirrorListener, 0);
                } else if (service.showFacePreview != showMirrorImage) {
                    service.headMouseService.unregisterMirrorImageChangedListener(
                            service.mirrorListener);
                }

                // Skipped when a remote call throws, so the flag keeps its old value and the next
                // change of this key tries again.
                service.showFacePreview = showMirrorImage;
            } catch (RemoteException e) {
                BugReport.report(e);
            }
        }
    }
}
