package com.torvalin.nipg.mousense.android.accessibility;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

final class AccessibilityInvocationHandler implements InvocationHandler
{

    AccessibilityInvocationHandler(HeadmouseApplication application)
    {
        this.application = application;
    }

    /**
     * Apart from Object's own methods, the invoked method and its arguments are ignored. Each call
     * re-reads the status and notifies the application only when it changed.
     */
    public final Object invoke(Object proxy, Method method, Object args[])
    {
        // Object's own methods answer for the proxy, so that the callbacks can be unregistered.
        if(method.getDeclaringClass() == Object.class)
            return method.getName().equals("equals") ? (Object)(proxy == args[0]) : method.getName().equals("hashCode") ? (Object)System.identityHashCode(proxy) : toString();
        InstallStatus accessibilityStatus = com.lanberio.trace.AccessibilityStatusProbe.getStatus(application);
        if(accessibilityStatus != application.status)
            application.applyStatus(accessibilityStatus);
        // Stored even when unchanged, so the next comparison uses the latest status.
        application.status = accessibilityStatus;
        return null;
    }

    private HeadmouseApplication application;
}
