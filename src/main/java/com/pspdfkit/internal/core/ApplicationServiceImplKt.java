/*
 * Holds a single private log tag constant and no other members.
 */
package com.pspdfkit.internal.core;

import annotations.NonNull;

public final class ApplicationServiceImplKt {

    @NonNull
    private static final String LOG_TAG = "PSPDF.AppServiceImpl";
}
