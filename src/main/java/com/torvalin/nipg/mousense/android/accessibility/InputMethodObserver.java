/*
 * Reacts to secure-settings changes by checking whether a particular input method package is among
 * the enabled ones; if so, it posts the make-default notification when that method is not the
 * default and cancels it when it is. If the package is not enabled, nothing is posted or
 * cancelled.
 */
package com.torvalin.nipg.mousense.android.accessibility;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

final class InputMethodObserver extends ContentObserver {

    private DasherNotifier notifier;

    InputMethodObserver(DasherNotifier notifier, Handler handler) {
        super(handler);
        this.notifier = notifier;
    }

    @Override
    public final void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange);
        // Self-caused changes and callbacks without a URI are skipped; the URI is not otherwise
        // inspected, so any secure-setting change triggers the check.
        if (!selfChange && uri != null) {
            List<InputMethodInfo> enabledIMs = ((InputMethodManager) this.notifier.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE))
                    .getEnabledInputMethodList();

            InputMethodInfo dasher = null;
            boolean found = false;
            for (InputMethodInfo info : enabledIMs) {
                dasher = info;
                if ((found = info.getPackageName().contentEquals(
                        "hu.elte.nipg.mousense.dasher.android")))
                    break;
            }
            if (found) {
                // DEFAULT_INPUT_METHOD holds the default method's id; if it is unset, getString
                // gives null, equals fails, and the notification is shown.
                String defaultIM = Settings.Secure.getString(
                        this.notifier.context.getContentResolver(),
                        Settings.Secure.DEFAULT_INPUT_METHOD);
                if (dasher == null)
                    throw new IllegalStateException(
                            "input method info can't be null!");
                // not default
                if (!dasher.getId().equals(defaultIM))
                    this.notifier.showPrimarizeNotification();
                else
                    this.notifier.cancelPrimarizeNotification();
            }
        }
    }
}
