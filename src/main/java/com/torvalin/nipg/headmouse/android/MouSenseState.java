/*
 * Lifecycle states; the updater's loop continues only while STARTED.
 */
package com.torvalin.nipg.headmouse.android;

enum MouSenseState
{
    UNINITIALIZED, INITIALIZED, STARTED, STOPPED;
}
