package com.torvalin.nipg.headmouse.android;

public final class R$string
{
    /**
     * String resource id; must match the id the resource packager assigned.
     */
    public static final int app_name = 0x7f060000;
}
