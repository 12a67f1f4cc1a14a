/*
 * Holds only a private logging tag constant; nothing else is declared.
 */
package com.pspdfkit.internal.ui.javascript;

import annotations.NonNull;

public final class PdfFragmentJsPlatformDelegateKt {
    @NonNull
    private static final String LOG_TAG = "PSPDF.PdfFragJsPlatDel";
}
