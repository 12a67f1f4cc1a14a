/*
 * Holds only a private log tag constant and no methods.
 */
package com.pspdfkit.internal.utilities;

public final class MetaDataKt {
    private static final String LOG_TAG = "PSPDF.MetaData";
}
