package com.torvalin.nipg.headmouse.android;

public final class R$raw
{
    /**
     * Raw resource id; must match the id the resource packager assigned.
     */
    public static final int classifier_config = 0x7f050000;
}
