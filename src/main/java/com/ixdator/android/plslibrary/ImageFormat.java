/*
 * Output formats for MediaUtils.saveBitmap. JPG and JPEG differ only in file extension.
 */
package com.ixdator.android.plslibrary;

public enum ImageFormat {
    JPG,
    JPEG,
    PNG,
    WEBP
}
