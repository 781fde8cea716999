/*
 * Values are declared in the same order as the four panel layouts, and the tests index values() by
 * that order.
 */
package com.ixdator.android.plslibrary;

/**
 * The four panels of PLsConsentActivity.
 */
public enum ConsentScreen {
    AdTypeSelect,
    Partners,
    NonPersonalized,
    Analytics
}
