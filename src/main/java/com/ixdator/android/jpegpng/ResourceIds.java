/*
 * Declares an empty final class with no members or behaviour.
 */
package com.ixdator.android.jpegpng;

public final class ResourceIds {
}
