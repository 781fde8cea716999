/*
 * Empty holder class; its byte constructor only delegates to the private no-argument one.
 */
package com.ixdator.android.jpegpng;

public final class Companion {
    private Companion() {
    }

    public Companion(byte b) {
        this();
    }
}
