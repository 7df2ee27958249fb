package com.torvalin.nipg.mousense.android.accessibility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.torvalin.nipg.headmouse.android.Faces;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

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
        final Intent intent = new Intent(IHeadMouseService.class.getName());
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(application, HeadMouseService.class), service.onBind(intent));
        return service;
    }

    public static HeadmouseAccessibilityService turnOnAccessibility() {
        final HeadmouseAccessibilityService service = Robolectric.setupService(HeadmouseAccessibilityService.class);
        service.onServiceConnected();
        idle();
        return service;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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

    /** Forgets the process-wide singletons, which would outlive the test's application. */
    public static void reset() throws Exception {
        for (Class<?> singleton : new Class<?>[] {DasherNotifier.class, BugReportManager.class}) {
            final Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
