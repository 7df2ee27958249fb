package com.torvalin.nipg.headmouse.android;

public final class R {
}
