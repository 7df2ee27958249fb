/*
 * Keeps a listener and a latest value in atomic references and delivers them by posting itself to
 * an Android Handler, so a subclass's run reads both on that handler's thread.
 */
package com.torvalin.nipg.headmouse.android;

import android.os.Handler;

import java.util.concurrent.atomic.AtomicReference;

abstract class ListenerNotifier implements
        Runnable
{

    protected ListenerNotifier(Handler handler)
    {
        mListener = new AtomicReference(null);
        mValue = new AtomicReference(null);
        if(handler == null)
        {
            throw new IllegalArgumentException("handler can't be null");
        } else
        {
            mHandler = handler;
            return;
        }
    }

    public Object getListener()
    {
        return mListener.get();
    }

    public Object getValue()
    {
        return mValue.get();
    }

    public void notifyValueChanged(Object value)
    {
        Object oldValue = mValue.getAndSet(value);
        // The value must be non-null, since equals is called on it; a value equal to the previous
        // one posts nothing.
        if(!value.equals(oldValue) && mListener.get() != null)
            mHandler.post(this);
    }

    public void setListener(Object listener)
    {
        mListener.set(listener);
        // Posts unconditionally so that a newly set listener hears the current value at once.
        mHandler.post(this);
    }

    private final Handler mHandler;
    private final AtomicReference mListener;
    private final AtomicReference mValue;
}
