/*
 * Holds a single private log tag constant and no other members.
 */
package com.pspdfkit.internal.contentediting;

import annotations.NonNull;

public final class ContentEditingResultConverterKt {

    @NonNull
    private static final String LOG_TAG = "PSPDF.ContEditingResCon";
}
