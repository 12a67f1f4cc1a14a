/*
 * Holds a single private log tag string and no methods.
 */
package com.pspdfkit.internal.specialMode.handler;

import wa.l_2;

public final class ContentEditingSpecialModeHandlerKt {
    @l_2
    private static final String LOG_TAG = "PSPDF.CEditingSMHandler";
}
