package com.torvalin.nipg.headmouse.android;

public final class R {
    public static final class raw
    {
        /**
         * Raw resource id; must match the id the resource packager assigned.
         */
        public static final int classifier_config = 0x7f050000;
    }

    public static final class string
    {
        /**
         * String resource id; must match the id the resource packager assigned.
         */
        public static final int app_name = 0x7f060000;
    }
}
