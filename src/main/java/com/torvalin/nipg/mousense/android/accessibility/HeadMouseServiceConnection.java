package com.torvalin.nipg.mousense.android.accessibility;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanberio.trace.BugReport;

/**
 * {@link android.content.ServiceConnection} implementation for the
 * HeadMouse service. On connection the binder interface is stored and
 * the SDK is initialized; on disconnection the interface is cleared.
 * <p/>
 * Has package access modifiers and visibility of internals only by reference.
 */
final class HeadMouseServiceConnection implements ServiceConnection {

    private HeadmouseAccessibilityService service;

    HeadMouseServiceConnection(final HeadmouseAccessibilityService service) {
        this.service = service;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName,
                                   final IBinder binder) {

        // The interface is stored before attachOverlay runs. AccessibilityStateListener also
        // checks this field before initializing again.
        service.headMouseService = IHeadMouseService.Stub.asInterface(binder);
        try {
           HeadmouseAccessibilityService.attachOverlay(service);
        } catch (RemoteException e) {
            // An initialization failure is only reported; the connection stays stored.
            BugReport.report(e);
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {

        Log.d("HMP1", "service disconnected");
        // Once cleared, turning accessibility on does not initialize until the service connects
        // again.
        service.headMouseService = null;
    }
}
