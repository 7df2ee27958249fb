package com.torvalin.nipg.mousense.android.accessibility;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.torvalin.nipg.headmouse.android.Faces;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The system's part of a phone, and nothing more: a front camera, HeadMouseService created and
 * handed to whoever binds its intent, the accessibility service created and connected as when the
 * user turns it on.
 */
public final class Phone {

    public static HeadMouseService headMouseService() {
        Faces.frontCamera();
        final Application application = RuntimeEnvironment.getApplication();
        final HeadMouseService service = Robolectric.setupService(HeadMouseService.class);
        final Intent intent = new Intent(IHeadMouseService.class.getName()).setPackage(application.getPackageName());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, HeadMouseService.class), service.onBind(intent));
        return service;
    }

    /** Turns the accessibility service on over a window whose nodes start at root. */
    public static HeadmouseAccessibilityService turnOnAccessibility(AccessibilityNodeInfo root) {
        final HeadmouseAccessibilityService service = Robolectric.setupService(HeadmouseAccessibilityService.class);
        shadowOf(service).setRootInActiveWindow(root);
        service.onServiceConnected();
        service.surfaceHolder = new Display();
        idle();
        return service;
    }

    /** The display surface of the cursor overlay, which Robolectric's SurfaceView lacks. */
    public static final class Display extends ShadowSurfaceView.FakeSurfaceHolder {
        private final Surface surface = new Surface(new SurfaceTexture(false));
        public final AtomicInteger frames = new AtomicInteger();

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            return new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            frames.incrementAndGet();
        }
    }

    /** Installs Dasher, and enables it and makes it the default input method as asked. */
    public static void installDasher(boolean enable, boolean makeDefault) {
        final Application application = RuntimeEnvironment.getApplication();
        final String dasher = "hu.elte.nipg.mousense.dasher.android";
        final PackageInfo info = new PackageInfo();
        info.packageName = dasher;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = dasher;
        shadowOf(application.getPackageManager()).installPackage(info);
        final InputMethodInfo inputMethod = new InputMethodInfo(dasher, dasher + ".DasherInputMethod", "Dasher", null);
        shadowOf((InputMethodManager) application.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(enable ? Arrays.asList(inputMethod) : new ArrayList<InputMethodInfo>());
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                makeDefault ? inputMethod.getId() : "com.android.inputmethod.latin/.LatinIME");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to five seconds for the condition to hold, and fails if it doesn't. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++)
            Thread.sleep(20);
        assertTrue(condition.call());
    }

    /** The windows attached to the accessibility service's window manager, in stacking order. */
    public static List<View> windows(HeadmouseAccessibilityService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.windowManager)).getViews();
    }

    /** Waits for the next event, letting the main looper run meanwhile. */
    public static <T> T next(BlockingQueue<T> events) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            idle();
            final T event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null)
                return event;
        }
        throw new AssertionError("no event");
    }

    /**
     * Forgets the process-wide singletons, which would outlive the test's application; called
     * after each test, so that the next application creates its own.
     */
    public static void reset() throws Exception {
        for (Class<?> singleton : new Class<?>[] {DasherNotifier.class, BugReportManager.class}) {
            final Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
