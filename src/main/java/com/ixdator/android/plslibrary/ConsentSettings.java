/*
 * A holder that cannot be created, for AdmobStatus; the names of its values are the exact strings
 * written to preferences.
 */
package com.ixdator.android.plslibrary;

/**
 * The choices PLsConsentActivity stores in the "consent" preferences.
 */
public final class ConsentSettings {
    private ConsentSettings() { }

    /** Stored by name under "admob_status". */
    public enum AdmobStatus {
        Unknown,
        Personalized,
        NonPersonalized
    }
}
