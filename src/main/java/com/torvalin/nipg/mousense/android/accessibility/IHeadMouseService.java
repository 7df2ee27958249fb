package com.torvalin.nipg.mousense.android.accessibility;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface of the head mouse service. Each listener kind is registered with a priority and
 * is removed by passing the same listener again.
 */
public interface IHeadMouseService extends IInterface {
    /**
     * Registers a listener for receiving cursor position changes.
     * 
     * @param listener
     *            The listener
     * @param priority
     *            The listener's priority
     * @throws RemoteException
     *             On binder failure
     */
    void registerCursorPositionChangedListener(
            ICursorPositionChangedListener listener, int priority)
            throws RemoteException;

    /**
     * Registers a listener for receiving click state changes (clicked/not
     * clicked).
     * 
     * @param listener
     *            The listener
     * @param priority
     *            The listener's priority
     * @throws RemoteException
     *             On binder failure
     */
    void registerClickStateChangedListener(
            IClickStateChangedListener listener, int priority)
            throws RemoteException;

    /**
     * Registers a listener for mirror image updates. The priority is sent along as with the other
     * register calls.
     */
    void registerMirrorImageChangedListener(
            IMirrorImageChangedListener listener, int priority)
            throws RemoteException;

    /**
     * Counterpart of registerCursorPositionChangedListener. It takes no priority.
     */
    void unregisterCursorPositionChangedListener(
            ICursorPositionChangedListener listener) throws RemoteException;

    void unregisterClickStateChangedListener(
            IClickStateChangedListener listener) throws RemoteException;

    void unregisterMirrorImageChangedListener(
            IMirrorImageChangedListener listener) throws RemoteException;

    /**
     * Registers a listener for tracking state changes, with a priority.
     */
    void registerTrackingChangedListener(ITrackingChangedListener listener,
    		int priority) throws RemoteException;

    /**
     * Counterpart of registerTrackingChangedListener.
     */
    void unregisterTrackingChangedListener(ITrackingChangedListener listener)
    		throws RemoteException;
}
