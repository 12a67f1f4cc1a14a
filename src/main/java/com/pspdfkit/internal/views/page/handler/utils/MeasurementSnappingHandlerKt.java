/*
 * Declares nothing but a private log tag string and has no behavior.
 */
package com.pspdfkit.internal.views.page.handler.utils;

import annotations.NonNull;

public final class MeasurementSnappingHandlerKt {

    @NonNull
    private static final String LOG_TAG = "PSPDF.MeasureSnapHand";
}
