/*
 * Holds nothing but a private constant log tag string.
 */
package com.pspdfkit.internal.ui.dialog.signatures;

import wa.l_2;

public final class ImageElectronicSignatureLayoutKt {

    @l_2
    private static final String LOG_TAG = "PSPDF.ImageESignLayout";

}
