/*
 * Holds one private log tag constant and no other members.
 */
package com.pspdfkit.internal.views.contentediting;

import annotations.NonNull;

public final class TextMetricsKt {
    @NonNull
    private static final String LOG_TAG = "PSPDF.TextMetrics";
}
